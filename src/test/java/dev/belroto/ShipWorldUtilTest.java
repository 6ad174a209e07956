/*
 * Calls WorldUtilMixin's ParCool 3 probe handlers by name, each given first WorldUtil's own
 * answer, then the probe's arguments. WorldUtil searches only the level, where the ship's blocks
 * sit at the plot, so near the hull it answers null or 0 and the handler must find the ship's
 * face. Settings set through ShipScene.config persist from test to test, so each test ends by
 * restoring the defaults.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alrex.parcool.common.action.impl.HangDown;
import com.alrex.parcool.utilities.WorldUtil;

import dev.belroto.mixin.WorldUtilMixin;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** ParCool 3's probes, through WorldUtilMixin's handlers, handed the stand-in WorldUtil's answer. */
class ShipWorldUtilTest {
    /** A block whose face stands 0.4 back from its side at z = 0. */
    private static final Block RECESSED = new Block("recessed", List.of(new AABB(0, 0, 0.4, 1, 1, 1)));

    @AfterEach
    void defaults() {
        ShipScene.config("");
    }

    private static Object probe(String handler, Object... args) throws Exception {
        return StandInGame.invoke(WorldUtilMixin.class, handler, args);
    }

    private static void assertVec(Vec3 expected, Object actual) {
        Vec3 found = (Vec3) actual;
        assertEquals(0.0, found.subtract(expected).length(), 1e-9, "found " + found);
    }

    @Test
    void wallOnTurnedShipIsFoundWhereVanillaFindsNoneAndVanillaIsKept() throws Exception {
        ShipScene scene = new ShipScene(30, 0).wall(2);
        Player player = scene.player(2.5, 0, -0.46, true);
        Vec3 vanilla = WorldUtil.getWall(player, 0.3);
        assertNull(vanilla);
        // The wall direction is the ship's +Z turned by the 30° yaw: (sin 30°, 0, cos 30°) = (0.5,
        // 0, sqrt(0.75)).
        assertVec(new Vec3(0.5, 0, Math.sqrt(0.75)), probe("pxs$wall", vanilla, player, 0.3));
        Vec3 world = new Vec3(-1, 0, 0);
        // A non-null vanilla answer comes back as the very same object.
        assertSame(world, probe("pxs$wall", world, player, 0.3));
    }

    @Test
    void oneHalfMayReachSlopeToleranceFurtherNeverBoth() throws Exception {
        ShipScene scene = new ShipScene(0, 0);
        // Stone at the foot and a recessed block above it, so the lower half of the body faces a
        // face at z = 0 and the upper half one 0.4 further back.
        for (int x = 0; x < 6; x++) scene.place(x, 0, 0, Block.STONE).place(x, 1, 0, RECESSED);
        Player player = scene.player(2.5, 0.1, -0.35, true);
        assertVec(new Vec3(0, 0, 1), probe("pxs$wall", null, player, 0.3));
        assertVec(new Vec3(0, 0, 1), probe("pxs$runnableWall", null, player, 0.3));
        // With no slope tolerance the upper half's face is out of reach and no wall is found.
        ShipScene.config("[grip]\nslopeTolerance = 0.0\n");
        assertNull(probe("pxs$wall", null, player, 0.3));

        ShipScene.config("");
        // Recessing the lower row too puts both faces 0.4 back, which the default tolerance does
        // not accept.
        for (int x = 0; x < 6; x++) scene.place(x, 0, 0, RECESSED);
        assertNull(probe("pxs$wall", null, player, 0.3));
    }

    @Test
    void gripAssistGrabsAnEdgeOutOfFlatReachAndLetsGoWhenMovingAway() throws Exception {
        ShipScene scene = new ShipScene(0, 0).wall(2);
        Player player = scene.player(2.5, 0.5, -0.8, true);
        assertNull(WorldUtil.getGrabbableWall(player));
        assertVec(new Vec3(0, 0, 1), probe("pxs$grabbableWall", null, player));

        // Moving away from the wall at 0.5 a tick lets go; releaseSpeed 0.0 keeps the grip at that
        // speed, and gripAssist off drops it even at rest.
        player.setDeltaMovement(0, 0, -0.5);
        assertNull(probe("pxs$grabbableWall", null, player));
        ShipScene.config("[grip]\nreleaseSpeed = 0.0\n");
        assertVec(new Vec3(0, 0, 1), probe("pxs$grabbableWall", null, player));
        ShipScene.config("[grip]\ngripAssist = false\n");
        player.setDeltaMovement(0, 0, 0);
        assertNull(probe("pxs$grabbableWall", null, player));
    }

    @Test
    void wallHeightIsTheShipsWhereVanillaFindsNoWallAndTheLowerWhereBothDo() throws Exception {
        ShipScene scene = new ShipScene(0, 0).wall(1);
        Player player = scene.player(2.5, 0, -0.35, true);
        double vanilla = WorldUtil.getWallHeight(player);
        assertEquals(0.0, vanilla, 1e-9);
        // The one-block ship wall gives height 1.0 where vanilla gives 0; the directed form,
        // scanning up to 1.8 in steps of 0.1, agrees.
        assertEquals(1.0, (double) probe("pxs$wallHeight", vanilla, player), 1e-6);
        Vec3 toWall = new Vec3(0, 0, 1);
        vanilla = WorldUtil.getWallHeight(player, toWall, 1.8, 0.1);
        assertEquals(0.0, vanilla, 1e-9);
        assertEquals(1.0, (double) probe("pxs$wallHeightDirected", vanilla, player, toWall, 1.8, 0.1), 1e-6);
        // A vanilla 0.5 under the ship's 1.0 is kept, the lower of the two; six blocks from the
        // hull both 1.8 and 0 pass through.
        assertEquals(0.5, (double) probe("pxs$wallHeight", 0.5, player), 1e-9);
        Player away = scene.player(2.5, 0, -6, true);
        assertEquals(1.8, (double) probe("pxs$wallHeight", 1.8, away), 1e-9);
        assertEquals(0.0, (double) probe("pxs$wallHeight", 0.0, away), 1e-9);
    }

    @Test
    void barsAreReportedAlongTheWorldAxisTheyRunOnAndDiveRoomLooksAheadAndDown() throws Exception {
        for (int yaw : new int[] {0, 90}) {
            Player under = new ShipScene(yaw, 0).place(2, 3, 2, Block.BAR).player(2.5, 1.6, 2.5, true);
            // The same ship bar is reported along X at yaw 0 and along Z at yaw 90, the world axis
            // it runs on.
            assertEquals(yaw == 0 ? HangDown.BarAxis.X : HangDown.BarAxis.Z, probe("pxs$hangableBars", null, under));
        }

        ShipScene scene = new ShipScene(0, 0);
        for (int x = 0; x < 6; x++) for (int z = 0; z < 6; z++) scene.place(x, 0, z, Block.STONE);
        // Standing on a 6 by 6 floor 0.31 from its far edge, facing off it; turned back over the
        // floor, a true vanilla answer is overridden to false, as is the space below.
        Player edge = scene.player(2.5, 1, 5.69, true);
        assertEquals(true, probe("pxs$divableSpace", true, edge));
        edge.setYRot(edge.getYRot() + 180);
        assertEquals(false, probe("pxs$divableSpace", true, edge));
        assertEquals(false, probe("pxs$spaceBelow", true, edge));
    }
}
