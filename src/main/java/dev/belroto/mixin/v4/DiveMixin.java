/*
 * Sends the entity-aware Level.noCollision call in ParCool 4's Dive.checkEnoughSpace through
 * ShipAwareProbe.clearance, so the room a dive needs is judged with ships counted. The wrapper's
 * boolean replaces the world's.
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

/** ParCool 4 dive room made ship-aware. */
@Mixin(targets = "com.alrex.parcool.common.action.impl.Dive", remap = false)
public abstract class DiveMixin {

    @WrapOperation(
            method = "checkEnoughSpace()Z",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;noCollision(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Z"))
    private boolean pxs$roomAhead(final Level level, final Entity entity, final AABB box,
                                  final Operation<Boolean> original) {
        // This uses the clearance overload that also takes the entity, unlike ClimbUp's box-only
        // call, to match the noCollision(Entity, AABB) signature wrapped here.
        return ShipAwareProbe.clearance(level, entity, box, original);
    }
}
