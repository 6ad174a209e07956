package dev.belroto;

import com.alrex.parcool.common.action.Action;
import com.electronwill.nightconfig.toml.TomlParser;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevel;
import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/** A client level holding one ship, whose plot corner sits at (0, 80, 0) turned by yaw and rolled about its Z. */
final class ShipScene {
    static final BlockPos PLOT = new BlockPos(1000, 64, 1000);

    final Level level = new Level(true);
    final SubLevel ship;

    ShipScene(double yaw, double roll) {
        ship = new SubLevel(new AABB(PLOT.getX(), PLOT.getY(), PLOT.getZ(), PLOT.getX() + 8, PLOT.getY() + 8, PLOT.getZ() + 8),
                pose(0, 0, yaw, roll));
        SableCompanion.INSTANCE.add(level, ship);
    }

    static Pose3d pose(double x, double z, double yaw, double roll) {
        return new Pose3d(new Vector3d(x, 80, z), new Quaterniond().rotateY(Math.toRadians(yaw)).rotateZ(Math.toRadians(roll)),
                new Vector3d(PLOT.getX(), PLOT.getY(), PLOT.getZ()), new Vector3d(1, 1, 1));
    }

    ShipScene place(int x, int y, int z, Block block) {
        level.setBlockAndUpdate(new BlockPos(PLOT.getX() + x, PLOT.getY() + y, PLOT.getZ() + z), block.defaultBlockState());
        return this;
    }

    /** A wall of stone in the ship's plane z = 0, x from 0 to 5, y from 0 up to {@code height}. */
    ShipScene wall(int height) {
        for (int x = 0; x < 6; x++) for (int y = 0; y < height; y++) place(x, y, 0, Block.STONE);
        return this;
    }

    Vec3 world(double x, double y, double z) {
        return ship.logicalPose().transformPosition(new Vec3(PLOT.getX() + x, PLOT.getY() + y, PLOT.getZ() + z));
    }

    /** A player whose feet stand at the ship point (x, y, z), facing the ship's +Z. */
    Player player(double x, double y, double z, boolean local) {
        Player player = new Player(level, local);
        Vec3 feet = world(x, y, z);
        player.setPos(feet.x, feet.y, feet.z);
        Vec3 ahead = ship.logicalPose().transformNormal(new Vec3(0, 0, 1));
        player.setYRot((float) Math.toDegrees(Math.atan2(-ahead.x, ahead.z)));
        return player;
    }

    /** The mods loaded as the host loads them, the mod constructed and set up; the mod bus. */
    static IEventBus start(String parcool, boolean sable) {
        Map<String, String> mods = new LinkedHashMap<>();
        mods.put(BelroTo.MOD_ID, "1.0.0");
        if (parcool != null) mods.put(BelroTo.PARCOOL_ID, parcool);
        if (sable) mods.put(BelroTo.SABLE_ID, "1.0.0");
        LoadingModList.load(mods);
        IEventBus modBus = BusBuilder.builder().build();
        new BelroTo(modBus, ModList.get().getModContainerById(BelroTo.MOD_ID).orElseThrow());
        modBus.post(new FMLCommonSetupEvent());
        return modBus;
    }

    /** ParCool 3's action event for {@code action}, running. */
    static void tick3(Player player, Action action) {
        action.setDoing(true);
        NeoForge.EVENT_BUS.post(new com.alrex.parcool.api.unstable.action.ParCoolActionEvent.Tick.Post(player, action));
    }

    /** ParCool 4's action event for {@code action}. */
    static void tick4(Player player, Object action) {
        NeoForge.EVENT_BUS.post(new com.alrex.parcool.api.action.ParCoolActionEvent.Tick.Post(player, action));
    }

    /** The config as a file holding {@code toml} sets it. */
    static void config(String toml) {
        PxsConfig.SPEC.acceptConfig(new TomlParser().parse(toml));
        PxsConfig.refresh();
    }
}
