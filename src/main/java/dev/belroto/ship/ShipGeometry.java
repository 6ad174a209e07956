package dev.belroto.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Ship-local block tests. Unloaded regions count as free.
 */
public final class ShipGeometry {

    private ShipGeometry() {}

    /**
     * Whether {@code entity} may occupy a ship-local {@code box}. Unloaded = free. A null entity
     * runs the plain block collision test.
     */
    public static boolean isFree(final ShipFrame frame, @Nullable final Entity entity, final AABB localBox) {
        final Level level = frame.level();
        if (!isLoaded(level, localBox)) return true;
        return entity == null ? level.noCollision(localBox) : level.noCollision(entity, localBox);
    }

    public static boolean isBlocked(final ShipFrame frame, @Nullable final Entity entity, final AABB localBox) {
        return !isFree(frame, entity, localBox);
    }

    /**
     * Whether any ship solid lies within {@code margin} of the entity's box, grown on all sides.
     */
    public static boolean hasSolidsNear(final ShipFrame frame, final LivingEntity entity, final double margin) {
        // The box is axis-aligned in shipyard space around the feet, with lengths converted by the
        // scale.
        final Vec3 local = frame.toLocal(entity.position());
        final double hw = frame.toLocalLength(entity.getBbWidth() * 0.5D + margin);
        final double bh = frame.toLocalLength(entity.getBbHeight());
        final double m = frame.toLocalLength(margin);
        // Width 0.6, height 1.8, margin 0.1 at scale 1 give half-width 0.4, from y-0.1 to y+1.9.
        final AABB box = new AABB(local.x() - hw, local.y() - m, local.z() - hw,
                local.x() + hw, local.y() + bh + m, local.z() + hw);
        return isBlocked(frame, null, box);
    }

    // ─── Block queries ───────────────────────────────────────────────────────

    public static BlockPos localBlockPos(final ShipFrame frame, final Vec3 globalPos) {
        final Vec3 local = frame.toLocal(globalPos);
        return blockPos(local);
    }

    /**
     * Floor a vec to a {@link BlockPos}. {@code Mth.floor}, not a bare {@code (int)} cast: truncation
     * toward zero reads every block at negative coordinates as its neighbour.
     */
    public static BlockPos blockPos(final Vec3 local) {
        return new BlockPos(Mth.floor(local.x()), Mth.floor(local.y()), Mth.floor(local.z()));
    }

    /** The ship-local block under {@code globalPos}; {@code null} when unloaded or air. */
    @Nullable
    public static BlockState blockStateAtGlobal(final ShipFrame frame, final Vec3 globalPos) {
        final BlockPos pos = localBlockPos(frame, globalPos);
        final Level level = frame.level();
        if (!level.isLoaded(pos)) return null;
        final BlockState state = level.getBlockState(pos);
        // Air and unloaded both give null, so callers cannot tell them apart.
        return state.isAir() ? null : state;
    }

    // ─── Boundary guards ─────────────────────────────────────────────────────

    /** Whether the block at the centre of {@code box} is loaded. */
    public static boolean isLoaded(final Level level, final AABB box) {
        // Only the centre block decides; the rest of the box is not checked.
        final Vec3 c = box.getCenter();
        return level.isLoaded(new BlockPos(Mth.floor(c.x()), Mth.floor(c.y()), Mth.floor(c.z())));
    }
}
