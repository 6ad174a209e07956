/*
 * Wraps two calls inside ParCool 4's static HangDown.getHangAbleBars: the collideBoundingBox sweep
 * that moves a box up toward a bar, and the getBlockState that reads the block found there. The
 * sweep goes to ShipAwareProbe.collide and the block read goes to ShipBlockLookup.resolve. Each
 * gets the original call as an Operation and returns the value getHangAbleBars goes on with. The
 * two wrappers share no state and run in the order getHangAbleBars makes its calls.
 */
package dev.belroto.mixin.v4;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.belroto.logic.ShipAwareProbe;
import dev.belroto.logic.ShipBlockLookup;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** ParCool 4 bar detection made ship-aware: the sweep up to the bar and the bar's block. */
@Mixin(targets = "com.alrex.parcool.common.action.impl.HangDown", remap = false)
public abstract class HangDownMixin {

    /**
     * The handler is static because the target method is static, and a Mixin handler must match.
     * VaultMixin's sweep goes through the same collide call.
     */
    @WrapOperation(
            method = "getHangAbleBars(Lnet/minecraft/world/entity/LivingEntity;)Lcom/alrex/parcool/common/action/impl/HangDown$HangAbleBarInfo;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;collideBoundingBox(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/AABB;Lnet/minecraft/world/level/Level;Ljava/util/List;)Lnet/minecraft/world/phys/Vec3;"))
    private static Vec3 pxs$sweepToBar(final Entity entity, final Vec3 movement, final AABB box, final Level level,
                                       final List<VoxelShape> potentialHits, final Operation<Vec3> original) {
        return ShipAwareProbe.collide(entity, movement, box, level, potentialHits, original);
    }

    /** The bar's block, read from the ship of the method's entity where the world has air. */
    @WrapOperation(
            method = "getHangAbleBars(Lnet/minecraft/world/entity/LivingEntity;)Lcom/alrex/parcool/common/action/impl/HangDown$HangAbleBarInfo;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private static BlockState pxs$barBlock(final Level level, final BlockPos pos, final Operation<BlockState> original,
                                           @Local(argsOnly = true) final LivingEntity entity) {
        // ShipBlockLookup.resolve receives the LivingEntity argument of getHangAbleBars through
        // @Local(argsOnly = true); without it the wrapper would see only the level and position.
        return ShipBlockLookup.resolve(level, pos, original, entity);
    }
}
