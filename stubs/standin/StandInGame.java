// The start: a short stand-in for the game and FML that host the mod (the game is not rebuilt). It loads the
// mod list, asks the mixin plugin as Mixin would, constructs the mod, loads its config, posts the lifecycle
// events, builds a turned and tilted ship with a player gripping its ledge, ticks, and calls ParCool's probes
// as the patched ParCool would. Argument: the ParCool version to pretend (3.4.1, 4.1.0, ...) or none.
package standin;

import com.alrex.parcool.common.action.impl.ClingToCliff;
import com.alrex.parcool.common.action.impl.HangOn;
import com.alrex.parcool.utilities.WorldUtil;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.belroto.BelroTo;
import dev.belroto.ParCoolVersion;
import dev.belroto.client.ShipPlayerPose;
import dev.belroto.mixin.PxsMixinPlugin;
import dev.belroto.mixin.WorldUtilMixin;
import dev.belroto.mixin.v4.HangOnMixin;
import dev.belroto.mixin.v4.InteractingWallDirectionMixin;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevel;
import dev.ryanhcode.sable.companion.math.Pose3d;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Runs everything in one thread from main: the mod list is loaded before the ParCool major version
 * is read, the mixin plugin rules on each listed mixin, and the mod is then built on a fresh mod
 * bus while tick and render events go to NeoForge.EVENT_BUS. A major of 3 takes the WorldUtil
 * probes and posts the version-3 tick event. A major of 4 or more takes the wall-direction and
 * HangOn probes and slides the player along the hull each tick. Over 41 ticks the ship drifts and
 * turns half a degree more per tick, with a printout every fifth tick.
 */
public final class StandInGame {
    /** Where the ship's blocks sit in the level: its plot. */
    private static final BlockPos PLOT = new BlockPos(1000, 64, 1000);

    private StandInGame() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        String version = args.length > 0 ? args[0] : "none";

        Map<String, String> mods = new LinkedHashMap<>();
        mods.put(BelroTo.MOD_ID, "1.0.0");
        if (!version.equals("none")) mods.put(BelroTo.PARCOOL_ID, version);
        mods.put(BelroTo.SABLE_ID, "1.0.0");
        LoadingModList.load(mods);
        System.out.println("[host] mods: " + mods);
        int major = ParCoolVersion.major();

        // Mixin: the config's plugin, asked about each mixin it lists.
        PxsMixinPlugin plugin = new PxsMixinPlugin();
        plugin.onLoad("dev.belroto.mixin");
        try (InputStreamReader json = new InputStreamReader(StandInGame.class.getResourceAsStream("/belroto.mixins.json"))) {
            for (JsonElement mixin : new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("mixins")) {
                String name = "dev.belroto.mixin." + mixin.getAsString();
                System.out.println("[mixin] " + name + (plugin.shouldApplyMixin("", name) ? " applies" : " skipped"));
            }
        }

        // FML: construct the mod, load its config, post the lifecycle events, register client subscribers.
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = ModList.get().getModContainerById(BelroTo.MOD_ID).orElseThrow();
        new BelroTo(modBus, container);
        for (ModConfig config : container.getConfigs()) {
            Path file = Path.of("config", config.getFileName());
            // A missing file is skipped here and the spec keeps its defaults, whereas FML first
            // writes a new file filled with the defaults and then loads it.
            if (Files.exists(file)) {
                config.getSpec().acceptConfig(new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR));
                System.out.println("[host] read " + file);
            }
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        // Only this one class is registered, after a manual check of its dist, whereas FML scans
        // every @EventBusSubscriber class and registers those whose dist matches the running side.
        if (Arrays.asList(ShipPlayerPose.class.getAnnotation(EventBusSubscriber.class).value()).contains(Dist.CLIENT)) {
            NeoForge.EVENT_BUS.register(ShipPlayerPose.class);
        }

        // The world: a ship turned 30° and rolled 15°, with a deck, a wall whose top is a ledge, and a bar.
        Level level = new Level(true);
        for (int x = 0; x < 7; x++) {
            for (int z = 0; z < 7; z++) place(level, x, 0, z, Block.STONE);
            for (int y = 1; y < 4; y++) place(level, x, y, 0, Block.STONE);
        }
        place(level, 5, 3, 4, Block.BAR);
        Vector3d centre = new Vector3d(PLOT.getX() + 3.5, PLOT.getY() + 2, PLOT.getZ() + 3.5);
        SubLevel ship = new SubLevel(new AABB(PLOT.getX(), PLOT.getY(), PLOT.getZ(), PLOT.getX() + 7, PLOT.getY() + 4, PLOT.getZ() + 7),
                pose(new Vector3d(0, 80, 0), 30, centre));
        SableCompanion.INSTANCE.add(level, ship);

        // The player hangs outside the wall, the top of its box just over the ledge in the middle of the wall.
        Vec3 ledge = ship.logicalPose().transformPosition(plot(3.5, 4, 0));
        Vec3 out = ship.logicalPose().transformNormal(new Vec3(0, 0, -1));
        Vec3 outward = new Vec3(out.x, 0, out.z).normalize();
        Player player = new Player(level, true);
        player.setYRot((float) Math.toDegrees(Math.atan2(outward.x, -outward.z)));
        player.setPos(ledge.x + outward.x * 0.46, ledge.y - 1.75, ledge.z + outward.z * 0.46);
        ClingToCliff cling = new ClingToCliff();
        HangOn hangOn = new HangOn();
        cling.setDoing(true);
        hangOn.setDoing(true);

        if (major == 3) parCool3Probes(player, level, ship);
        if (major >= 4) parCool4Probes(player, level);

        PoseStack poseStack = new PoseStack();
        for (int tick = 0; tick <= 40; tick++) {
            level.setGameTime(tick);
            if (tick > 0) ship.setPose(pose(new Vector3d(0.05 * tick, 80, 0.02 * tick), 30 + 0.5 * tick, centre));
            if (major == 3) NeoForge.EVENT_BUS.post(new com.alrex.parcool.api.unstable.action.ParCoolActionEvent.Tick.Post(player, cling));
            if (major >= 4) {
                // ParCool 4's HangOn presses 0.2 along the world axis nearest the wall; the hull (Sable's
                // collision in the game) stops the part along the wall's flat inward normal.
                Vec3 normal = ship.logicalPose().transformNormal(new Vec3(0, 0, 1));
                Vec3 in = new Vec3(normal.x, 0, normal.z).normalize();
                Vec3 press = nearestAxis(in).scale(0.2);
                Vec3 slide = press.subtract(in.scale(press.dot(in)));
                player.setPos(player.getX() + slide.x, player.getY(), player.getZ() + slide.z);
                NeoForge.EVENT_BUS.post(new com.alrex.parcool.api.action.ParCoolActionEvent.Tick.Post(player, hangOn));
            }
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, poseStack));
            boolean turned = !poseStack.clear();
            NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, poseStack));
            if (tick % 5 == 0) {
                System.out.printf("[tick %2d] player in world %s, in ship %s, model turned: %s%n", tick, player.position(),
                        ship.logicalPose().transformPositionInverse(player.position()).subtract(plot(0, 0, 0)), turned);
            }
        }
    }

    /** Each WorldUtil probe's answer, then what WorldUtilMixin's handler makes of it. */
    private static void parCool3Probes(Player player, Level level, SubLevel ship) throws Exception {
        Player underBar = new Player(level, false);
        Vec3 bar = ship.logicalPose().transformPosition(plot(5.5, 3.5, 4.5));
        underBar.setPos(bar.x, bar.y - 1.95, bar.z);
        double range = player.getBbWidth() * 0.5;
        Vec3 toWall = player.getLookAngle();
        probe("pxs$runnableWall", "getRunnableWall", WorldUtil.getRunnableWall(player, range), player, range);
        probe("pxs$wall", "getWall", WorldUtil.getWall(player, range), player, range);
        probe("pxs$vaultableStep", "getVaultableStep", WorldUtil.getVaultableStep(player), player);
        probe("pxs$grabbableWall", "getGrabbableWall", WorldUtil.getGrabbableWall(player), player);
        probe("pxs$hangableBars", "getHangableBars (under the bar)", WorldUtil.getHangableBars(underBar), underBar);
        probe("pxs$wallHeight", "getWallHeight", WorldUtil.getWallHeight(player), player);
        probe("pxs$wallHeightDirected", "getWallHeight toward the wall", WorldUtil.getWallHeight(player, toWall, 1.8, 0.1),
                player, toWall, 1.8, 0.1);
        probe("pxs$spaceBelow", "existsSpaceBelow", WorldUtil.existsSpaceBelow(player), player);
        probe("pxs$divableSpace", "existsDivableSpace", WorldUtil.existsDivableSpace(player), player);
    }

    private static void probe(String handler, String name, Object vanilla, Object... args) throws Exception {
        Object[] all = new Object[args.length + 1];
        all[0] = vanilla;
        System.arraycopy(args, 0, all, 1, args.length);
        System.out.printf("[probe] WorldUtil.%s: vanilla %s -> patched %s%n", name, vanilla, invoke(WorldUtilMixin.class, handler, all));
    }

    /** InteractingWallDirection's four side probes and HangOn's probes, each through its mixin handler. */
    private static void parCool4Probes(Player player, Level level) throws Exception {
        AABB body = player.getBoundingBox();
        Operation<Boolean> noCollision = call -> level.noCollision((Entity) call[1], (AABB) call[2]);
        for (Vec3 side : List.of(new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1))) {
            AABB box = body.expandTowards(side.x * 0.3, 0, side.z * 0.3);
            System.out.printf("[probe] getAdjacentWall side %s: vanilla clear %s -> patched clear %s%n", side,
                    level.noCollision(player, box), invoke(InteractingWallDirectionMixin.class, "pxs$shipAwareWall", level, player, box, noCollision));
        }

        // HangOn asks along the world axis nearest the wall: the reach, the hands over the head and the legs.
        HangOnMixin hangOn = new HangOnMixin() {};
        Vec3 toWall = nearestAxis(player.getLookAngle());
        Vec3 c = body.getCenter();
        AABB reach = body.expandTowards(toWall.x * 0.3, 0, toWall.z * 0.3);
        AABB hands = new AABB(toWall.x == 0 ? body.minX : c.x, body.maxY + 0.225, toWall.z == 0 ? body.minZ : c.z,
                toWall.x == 0 ? body.maxX : c.x + toWall.x * 0.45, body.maxY + 0.45, toWall.z == 0 ? body.maxZ : c.z + toWall.z * 0.45);
        Vec3 drop = new Vec3(0, -0.36, 0);
        AABB legs = new AABB(body.minX, body.minY, body.minZ, body.maxX, body.minY + 0.9, body.maxZ).expandTowards(toWall.x * 0.3, 0, toWall.z * 0.3);
        Operation<Boolean> noBlock = call -> level.noCollision((AABB) call[1]);
        Operation<Vec3> collide = call -> Entity.collideBoundingBox((Entity) call[0], (Vec3) call[1], (AABB) call[2], (Level) call[3], castShapes(call[4]));
        System.out.printf("[probe] HangOn wall contact: vanilla clear %s -> patched clear %s%n", level.noCollision(player, reach),
                invoke(hangOn, "pxs$wallContact", level, player, reach, noCollision));
        System.out.printf("[probe] HangOn hand room: vanilla clear %s -> patched clear %s%n", level.noCollision(player, hands),
                invoke(hangOn, "pxs$handRoom", level, player, hands, noCollision));
        System.out.printf("[probe] HangOn ledge drop %s: vanilla %s -> patched %s%n", drop,
                Entity.collideBoundingBox(player, drop, hands, level, List.of()),
                invoke(hangOn, "pxs$ledge", player, drop, hands, level, List.of(), collide));
        System.out.printf("[probe] HangOn leg contact: vanilla clear %s -> patched clear %s%n", level.noCollision(legs),
                invoke(hangOn, "pxs$legContact", level, legs, noBlock));
    }

    /** The flat world axis nearest {@code v}. */
    private static Vec3 nearestAxis(Vec3 v) {
        return Math.abs(v.x) >= Math.abs(v.z) ? new Vec3(Math.signum(v.x), 0, 0) : new Vec3(0, 0, Math.signum(v.z));
    }

    @SuppressWarnings("unchecked")
    private static List<VoxelShape> castShapes(Object shapes) {
        return (List<VoxelShape>) shapes;
    }

    /** A mixin handler called as Mixin's injected call would, on a mixin class (static) or instance. */
    public static Object invoke(Object mixin, String name, Object... args) throws Exception {
        Class<?> type = mixin instanceof Class<?> c ? c : mixin.getClass().getSuperclass();
        // Takes the first declared method with that name without matching argument types, whereas
        // Mixin's injected call is bound to one handler signature. An instance is looked up on its
        // superclass, which the anonymous HangOnMixin subclass needs.
        for (Method handler : type.getDeclaredMethods()) {
            if (!handler.getName().equals(name)) continue;
            handler.setAccessible(true);
            return handler.invoke(mixin instanceof Class<?> ? null : mixin, args);
        }
        throw new IllegalStateException("no handler " + name);
    }

    private static void place(Level level, int x, int y, int z, Block block) {
        level.setBlockAndUpdate(new BlockPos(PLOT.getX() + x, PLOT.getY() + y, PLOT.getZ() + z), block.defaultBlockState());
    }

    private static Vec3 plot(double x, double y, double z) {
        return new Vec3(PLOT.getX() + x, PLOT.getY() + y, PLOT.getZ() + z);
    }

    /** The ship at {@code position}, turned {@code yaw} degrees about world up and rolled 15° about its own Z. */
    private static Pose3d pose(Vector3d position, double yaw, Vector3d rotationPoint) {
        return new Pose3d(position, new Quaterniond().rotateY(Math.toRadians(yaw)).rotateZ(Math.toRadians(15)),
                rotationPoint, new Vector3d(1, 1, 1));
    }
}
