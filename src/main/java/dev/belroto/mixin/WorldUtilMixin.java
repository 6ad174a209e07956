/*
 * Patches the return values of ParCool's static world probes so that ship geometry counts. For
 * wall, step and bar lookups, a vanilla hit is kept, and only a miss triggers the matching
 * ShipWorldUtil query with the frame from Ships.frameFor. With no frame, the vanilla result
 * stands. Wall heights merge the vanilla and ship answers through pxs$height. The two space checks
 * require both the world and the ship to agree.
 */
package dev.belroto.mixin;

import com.alrex.parcool.common.action.impl.HangDown;
import com.alrex.parcool.utilities.WorldUtil;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.belroto.logic.ShipWorldUtil;
import dev.belroto.ship.ShipFrame;
import dev.belroto.ship.Ships;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Makes ParCool's wall and ledge probes ship-aware: if the vanilla probe finds nothing, retries against the ship. */
@Mixin(value = WorldUtil.class, remap = false)
public abstract class WorldUtilMixin {

    @ModifyReturnValue(
            method = "getRunnableWall(Lnet/minecraft/world/entity/LivingEntity;D)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"))
    private static Vec3 pxs$runnableWall(final Vec3 original, final LivingEntity entity, final double range) {
        // A world result always wins and the ship is asked only on a miss, so null comes back only
        // when both miss or there is no frame.
        if (original != null) return original;
        final ShipFrame frame = Ships.frameFor(entity);
        return frame == null ? null : ShipWorldUtil.getRunnableWall(entity, range, frame);
    }

    @ModifyReturnValue(
            method = "getWall(Lnet/minecraft/world/entity/LivingEntity;D)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"))
    private static Vec3 pxs$wall(final Vec3 original, final LivingEntity entity, final double range) {
        // Same fallback as above, for the plain wall lookup.
        if (original != null) return original;
        final ShipFrame frame = Ships.frameFor(entity);
        return frame == null ? null : ShipWorldUtil.getWall(entity, range, frame);
    }

    @ModifyReturnValue(
            method = "getVaultableStep(Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"))
    private static Vec3 pxs$vaultableStep(final Vec3 original, final LivingEntity entity) {
        // Same fallback, for the vault step lookup.
        if (original != null) return original;
        final ShipFrame frame = Ships.frameFor(entity);
        return frame == null ? null : ShipWorldUtil.getVaultableStep(entity, frame);
    }

    @ModifyReturnValue(
            method = "getGrabbableWall(Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"))
    private static Vec3 pxs$grabbableWall(final Vec3 original, final LivingEntity entity) {
        // Same fallback, for the grab lookup.
        if (original != null) return original;
        final ShipFrame frame = Ships.frameFor(entity);
        return frame == null ? null : ShipWorldUtil.getGrabbableWall(entity, frame);
    }

    @ModifyReturnValue(
            method = "getHangableBars(Lnet/minecraft/world/entity/LivingEntity;)Lcom/alrex/parcool/common/action/impl/HangDown$BarAxis;",
            at = @At("RETURN"))
    private static HangDown.BarAxis pxs$hangableBars(final HangDown.BarAxis original, final LivingEntity entity) {
        // Same fallback, returning the ship's bar axis when the world has no bars.
        if (original != null) return original;
        final ShipFrame frame = Ships.frameFor(entity);
        return frame == null ? null : ShipWorldUtil.getHangableBars(entity, frame);
    }

    /**
     * Heights combine with {@link #pxs$height}. Without a frame the vanilla value is returned unchanged.
     */
    @ModifyReturnValue(
            method = "getWallHeight(Lnet/minecraft/world/entity/LivingEntity;)D",
            at = @At("RETURN"))
    private static double pxs$wallHeight(final double original, final LivingEntity entity) {
        // Unlike the lookups above, the ship is queried even when vanilla found a wall, since the
        // lower of the two heights may be the ship's.
        final ShipFrame frame = Ships.frameFor(entity);
        if (frame == null) return original;
        return pxs$height(original, ShipWorldUtil.getWallHeight(entity, frame));
    }

    @ModifyReturnValue(
            method = "getWallHeight(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/phys/Vec3;DD)D",
            at = @At("RETURN"))
    private static double pxs$wallHeightDirected(final double original, final LivingEntity entity, final Vec3 direction,
                                                 final double maxHeight, final double accuracy) {
        // Without a direction, the ship probe is skipped and vanilla's height is returned as is.
        if (direction == null) return original;
        final ShipFrame frame = Ships.frameFor(entity);
        if (frame == null) return original;
        return pxs$height(original, ShipWorldUtil.getWallHeight(entity, direction, maxHeight, accuracy, frame));
    }

    /**
     * The lower of the two where both find a wall. Vanilla's 0 means no world wall, so the ship's height
     * stands, or the 0 when the ship has no wall either (its largest double).
     */
    private static double pxs$height(final double original, final double ship) {
        // Worked cases: vanilla 2.0 and ship 1.5 give 1.5; vanilla 0 and ship 1.5 give 1.5;
        // vanilla 2.0 and ship Double.MAX_VALUE give 2.0; vanilla 0 and ship Double.MAX_VALUE give
        // 0.
        return original > 0 || ship == Double.MAX_VALUE ? Math.min(original, ship) : ship;
    }

    @ModifyReturnValue(
            method = "existsSpaceBelow(Lnet/minecraft/world/entity/LivingEntity;)Z",
            at = @At("RETURN"))
    private static boolean pxs$spaceBelow(final boolean original, final LivingEntity entity) {
        // A false vanilla answer is final. The ship can only veto space the world reports, never
        // add it.
        if (!original) return false;
        final ShipFrame frame = Ships.frameFor(entity);
        return frame == null || ShipWorldUtil.existsSpaceBelow(entity, frame);
    }

    @ModifyReturnValue(
            method = "existsDivableSpace(Lnet/minecraft/world/entity/LivingEntity;)Z",
            at = @At("RETURN"))
    private static boolean pxs$divableSpace(final boolean original, final LivingEntity entity) {
        // Same rule for diving room: both the world and the ship must be clear.
        if (!original) return false;
        final ShipFrame frame = Ships.frameFor(entity);
        return frame == null || ShipWorldUtil.existsDivableSpace(entity, frame);
    }
}
