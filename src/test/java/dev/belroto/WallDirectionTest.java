/*
 * Puts a player 0.434 before a two-block wall on a ship yawed 20° and asks pxs$shipAwareWall about
 * the body stretched 0.3 toward the hull and 0.3 away. Only the side toward the hull reads
 * blocked, and once a world block fills the far side that side reads blocked too, so a blocked
 * vanilla answer is kept.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belroto.mixin.v4.InteractingWallDirectionMixin;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** ParCool 4's side probes answered by the ship face on the asked side. */
class WallDirectionTest {

    @Test
    void onlyTheSideFacingTheHullIsBlockedAndWorldBlockedStays() throws Exception {
        ShipScene scene = new ShipScene(20, 0).wall(2);
        Player player = scene.player(2.5, 0, -0.434, true);
        AABB body = player.getBoundingBox();
        Operation<Boolean> noCollision = call -> ((Level) call[0]).noCollision((Entity) call[1], (AABB) call[2]);

        assertEquals(false, probe(scene, player, body.expandTowards(0, 0, 0.3), noCollision));
        assertEquals(true, probe(scene, player, body.expandTowards(0, 0, -0.3), noCollision));

        // The stone goes in the world block holding the body's min corner moved 0.2 back, inside
        // the stretch away from the hull.
        scene.level.setBlockAndUpdate(new BlockPos(Mth.floor(body.minX), Mth.floor(body.minY), Mth.floor(body.minZ - 0.2)),
                Block.STONE.defaultBlockState());
        assertEquals(false, probe(scene, player, body.expandTowards(0, 0, -0.3), noCollision));
    }

    private static Object probe(ShipScene scene, Player player, AABB box, Operation<Boolean> original) throws Exception {
        return StandInGame.invoke(InteractingWallDirectionMixin.class, "pxs$shipAwareWall", scene.level, player, box, original);
    }
}
