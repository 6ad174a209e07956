/*
 * Wraps every Level.getBlockState call in ParCool 4's static PoleClimb.checkPole and returns
 * ShipBlockLookup.resolveAt's block instead, so the pole test reads blocks by position alone.
 */
package dev.belroto.mixin.v4;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belroto.logic.ShipBlockLookup;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** ParCool 4 pole check made ship-aware: each block lookup reads the ship found at the position. */
@Mixin(targets = "com.alrex.parcool.common.action.impl.PoleClimb", remap = false)
public abstract class PoleClimbMixin {

    @WrapOperation(
            method = "checkPole(Lnet/minecraft/world/entity/player/Player;Lcom/alrex/parcool/common/action/InteractingWallDirection;)Z",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private static BlockState pxs$poleBlock(final Level level, final BlockPos pos, final Operation<BlockState> original) {
        // resolveAt takes only the level and position, unlike HangDown's resolve, which also gets
        // the entity; this wrapper captures no entity.
        return ShipBlockLookup.resolveAt(level, pos, original);
    }
}
