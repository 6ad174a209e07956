/*
 * Replaces the world's free-space answer in ParCool 4's ClimbUp.canStart. The
 * Level.noCollision(AABB) call there goes to ShipAwareProbe.clearance along with its box and the
 * original call, and the boolean that comes back is what canStart sees.
 */
package dev.belroto.mixin.v4;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belroto.logic.ShipAwareProbe;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** ParCool 4 climb-up destination made ship-aware. */
@Mixin(targets = "com.alrex.parcool.common.action.impl.ClimbUp", remap = false)
public abstract class ClimbUpMixin {

    /**
     * No ordinal is set, so each matching noCollision call in canStart is wrapped.
     */
    @WrapOperation(
            method = "canStart(Lcom/alrex/parcool/common/action/impl/ClimbUp$RequestContext;)Z",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;noCollision(Lnet/minecraft/world/phys/AABB;)Z"))
    private boolean pxs$destination(final Level level, final AABB box, final Operation<Boolean> original) {
        return ShipAwareProbe.clearance(level, box, original);
    }
}
