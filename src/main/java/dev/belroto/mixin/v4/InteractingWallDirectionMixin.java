/*
 * Replaces the Level.noCollision call inside ParCool 4's getAdjacentWall with ShipAwareProbe.wall.
 * That method receives the level, entity, box and the wrapped operation, so the vanilla collision
 * test stays callable from there. Because it sits in the v4 package, PxsMixinPlugin applies it
 * only for ParCool 4 or later.
 */
package dev.belroto.mixin.v4;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belroto.logic.ShipAwareProbe;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** ParCool 4 wall probe made ship-aware. */
@Mixin(targets = "com.alrex.parcool.common.action.InteractingWallDirection", remap = false)
public abstract class InteractingWallDirectionMixin {

    @WrapOperation(
            method = "getAdjacentWall(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/phys/AABB;DD)Lcom/alrex/parcool/common/action/InteractingWallDirection;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;noCollision(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Z"))
    private static boolean pxs$shipAwareWall(final Level level, final Entity entity, final AABB box,
                                             final Operation<Boolean> original) {
        // Whatever this returns is used where getAdjacentWall expected noCollision's answer.
        return ShipAwareProbe.wall(level, entity, box, original);
    }
}
