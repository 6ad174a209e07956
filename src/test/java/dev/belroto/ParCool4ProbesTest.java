/*
 * Checks the ParCool 4 mixin handlers on a ShipScene, whose blocks sit in the level at the plot
 * near (1000, 64, 1000) while its pose shows them near (0, 80, 0), so a plain level query at the
 * player's world position misses the hull. Each Operation lambda makes the wrapped vanilla call
 * from its argument array and goes last to the handler, which must find the hull where vanilla
 * does not.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belroto.mixin.v4.ClimbUpMixin;
import dev.belroto.mixin.v4.DiveMixin;
import dev.belroto.mixin.v4.HangDownMixin;
import dev.belroto.mixin.v4.HangOnMixin;
import dev.belroto.mixin.v4.PoleClimbMixin;
import dev.belroto.mixin.v4.VaultMixin;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** The ParCool 4 mixins' handlers, called as Mixin calls them, with the vanilla call in the stand-in level. */
class ParCool4ProbesTest {

    /**
     * Makes vanilla's collideBoundingBox call from the array read as entity, movement, box, level
     * and extra shapes; the cast to List<VoxelShape> is unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private static final Operation<Vec3> COLLIDE = call -> Entity.collideBoundingBox(
            (Entity) call[0], (Vec3) call[1], (AABB) call[2], (Level) call[3], (List<VoxelShape>) call[4]);

    @Test
    void hangOnOnATiltedShipFindsTheLedge() throws Exception {
        // Rolled 20° about the ship's Z, which stays world Z, with a three-block stone wall in the
        // ship's z = 0 plane and the feet 0.31 before it.
        ShipScene scene = new ShipScene(0, 20).wall(3);
        Player player = scene.player(2.5, 3 - 1.825, -0.31, true);
        AABB body = player.getBoundingBox();
        double cz = body.getCenter().z;
        AABB hands = new AABB(body.minX, body.maxY + 0.225, cz, body.maxX, body.maxY + 0.45, cz + 0.45);
        Vec3 drop = new Vec3(0, -0.36, 0);
        HangOnMixin hangOn = new HangOnMixin() {};
        Operation<Boolean> noCollision = call -> ((Level) call[0]).noCollision((Entity) call[1], (AABB) call[2]);

        assertTrue((boolean) StandInGame.invoke(hangOn, "pxs$handRoom", scene.level, player, hands, noCollision));
        AABB low = hands.move(0, -0.3, 0);
        assertTrue(scene.level.noCollision(player, low));
        // The box 0.3 lower is free in the level, yet the handler finds it cut by the tilted hull.
        assertFalse((boolean) StandInGame.invoke(hangOn, "pxs$handRoom", scene.level, player, low, noCollision));
        // Vanilla leaves the 0.36 drop whole; the ledge handler must shorten it by more than 0.05,
        // so the hands stop on the hull.
        assertEquals(drop.y, COLLIDE.call(player, drop, hands, scene.level, List.of()).y);
        Vec3 caught = (Vec3) StandInGame.invoke(hangOn, "pxs$ledge", player, drop, hands, scene.level, List.of(), COLLIDE);
        assertTrue(caught.y > drop.y + 0.05, "caught at " + caught);
    }

    @Test
    void climbUpDiveAndVaultSeeATurnedShipStep() throws Exception {
        // Yawed 30°; inHull is the world point at the centre of the wall block at ship (2, 0, 0),
        // and destination a 0.6 cube around it.
        ShipScene scene = new ShipScene(30, 0).wall(1);
        Vec3 inHull = scene.world(2.5, 0.5, 0.5);
        AABB destination = new AABB(inHull.x - 0.3, inHull.y - 0.3, inHull.z - 0.3, inHull.x + 0.3, inHull.y + 0.3, inHull.z + 0.3);
        AABB above = destination.move(0, 1, 0);
        ClimbUpMixin climbUp = new ClimbUpMixin() {};
        Operation<Boolean> noBlock = call -> ((Level) call[0]).noCollision((AABB) call[1]);
        assertTrue(scene.level.noCollision(destination));
        // Free in the level, blocked for the handler; one block higher, over the one-block wall,
        // it is free for both.
        assertFalse((boolean) StandInGame.invoke(climbUp, "pxs$destination", scene.level, destination, noBlock));
        assertTrue((boolean) StandInGame.invoke(climbUp, "pxs$destination", scene.level, above, noBlock));

        Player player = scene.player(2.5, 0, -1, true);
        Vec3 ahead = player.getLookAngle();
        AABB body = player.getBoundingBox();
        DiveMixin dive = new DiveMixin() {};
        Operation<Boolean> noCollision = call -> ((Level) call[0]).noCollision((Entity) call[1], (AABB) call[2]);
        // The unit look, horizontal here, moves the body one block into the wall, which the
        // handler reports blocked; the opposite move is free.
        AABB room = body.move(ahead.x, 0, ahead.z);
        assertTrue(scene.level.noCollision(player, room));
        assertFalse((boolean) StandInGame.invoke(dive, "pxs$roomAhead", scene.level, player, room, noCollision));
        assertTrue((boolean) StandInGame.invoke(dive, "pxs$roomAhead", scene.level, player, body.move(-ahead.x, 0, -ahead.z), noCollision));

        // Vanilla lets the whole unit move through; the sweep handler stops it below 0.9 at the
        // ship's step.
        assertEquals(1, COLLIDE.call(player, ahead, body, scene.level, List.of()).length(), 1e-9);
        Vec3 swept = (Vec3) StandInGame.invoke(VaultMixin.class, "pxs$sweep", player, ahead, body, scene.level, List.of(), COLLIDE);
        assertTrue(swept.length() < 0.9, "swept " + swept);
    }

    @Test
    void barLookupReadsTheShipBlockTurnedToTheWorld() throws Exception {
        // Yawed 90°, a bar at ship (2, 2, 2) over stone at (2, 0, 2); pos is the world block
        // holding the bar block's centre.
        ShipScene scene = new ShipScene(90, 0).place(2, 2, 2, Block.BAR).place(2, 0, 2, Block.STONE);
        Player player = scene.player(2.5, 1, 2.5, true);
        Vec3 at = scene.world(2.5, 2.5, 2.5);
        BlockPos pos = new BlockPos(Mth.floor(at.x), Mth.floor(at.y), Mth.floor(at.z));
        Operation<BlockState> getBlockState = call -> ((Level) call[0]).getBlockState((BlockPos) call[1]);

        // The handler returns the ship's bar state turned to the world, facing WEST here.
        BlockState read = (BlockState) StandInGame.invoke(HangDownMixin.class, "pxs$barBlock", scene.level, pos, getBlockState, player);
        assertEquals(Block.BAR, read.getBlock());
        assertEquals(Direction.WEST, read.facing());
        Vec3 stone = scene.world(2.5, 0.5, 2.5);
        Vec3 over = scene.world(2.5, 5.5, 2.5);
        // Pole lookups map likewise: the stone's world block gives STONE, and three blocks above
        // the bar, where the ship holds nothing, gives air.
        assertEquals(Block.STONE, ((BlockState) StandInGame.invoke(PoleClimbMixin.class, "pxs$poleBlock", scene.level,
                new BlockPos(Mth.floor(stone.x), Mth.floor(stone.y), Mth.floor(stone.z)), getBlockState)).getBlock());
        assertTrue(((BlockState) StandInGame.invoke(PoleClimbMixin.class, "pxs$poleBlock", scene.level,
                new BlockPos(Mth.floor(over.x), Mth.floor(over.y), Mth.floor(over.z)), getBlockState)).isAir());

        // With fixBlockLookups off the original call's answer comes back: air, as the level holds
        // nothing there.
        ShipScene.config("[general]\nfixBlockLookups = false\n");
        assertTrue(((BlockState) StandInGame.invoke(HangDownMixin.class, "pxs$barBlock", scene.level, pos, getBlockState, player)).isAir());
    }
}
