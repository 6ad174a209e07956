package dev.belroto.ship;

import dev.belroto.PxsConfig;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the Sable sub-level (if any) near a given entity or point, and builds its {@link
 * ShipFrame}.
 *
 * <p>Results of {@link #frameFor} are memoised per thread for the last queried entity, game time
 * and position.
 */
public final class Ships {

    private Ships() {}

    /**
     * Per-thread cache of the last lookup, keyed on (entity, game-time, x, y, z). A position change
     * invalidates the cache even if {@code gameTime} has not advanced.
     */
    private static final ThreadLocal<Memo> MEMO = ThreadLocal.withInitial(Memo::new);

    private static final class Memo {
        Object entity;
        long gameTime = Long.MIN_VALUE;
        double x;
        double y;
        double z;
        ShipFrame frame;
        /**
         * Separate from frame, because a cached null frame is a legitimate result and must still
         * be returned from the cache.
         */
        boolean valid;
    }

    /**
     * @return the {@link ShipFrame} the entity is currently on or near, or {@code null}. A
     *     sub-level whose frame cannot be built is skipped.
     */
    @Nullable
    public static ShipFrame frameFor(@Nullable LivingEntity entity) {
        if (entity == null || !PxsConfig.enabled()) return null;
        Level level = entity.level();
        if (level == null) return null;

        final Memo memo = MEMO.get();
        final long now = level.getGameTime();
        final Vec3 position = entity.position();

        // Entity is matched by identity and position by exact double equality, so any movement at
        // all, even within one tick, forces a fresh lookup.
        if (memo.valid
                && memo.entity == entity
                && memo.gameTime == now
                && memo.x == position.x()
                && memo.y == position.y()
                && memo.z == position.z()) {
            return memo.frame;
        }

        final ShipFrame frame = lookup(entity, level);
        memo.entity = entity;
        memo.gameTime = now;
        memo.x = position.x();
        memo.y = position.y();
        memo.z = position.z();
        memo.frame = frame;
        memo.valid = true;
        return frame;
    }

    /**
     * @return the {@link ShipFrame} of the sub-level that has a block at {@code globalPos}, or
     *     {@code null} if the point is in open world.
     */
    @Nullable
    public static ShipFrame frameAt(@Nullable Level level, Vec3 globalPos) {
        if (level == null || !PxsConfig.enabled()) return null;
        // Turns the point into a 1×1×1 box spanning ±0.5 around it, so the broad-phase query has a
        // non-empty volume.
        final AABB point = new AABB(globalPos, globalPos).inflate(0.5);
        for (SubLevelAccess candidate :
                SableCompanion.INSTANCE.getAllIntersecting(level, new BoundingBox3d(point))) {
            final ShipFrame frame = wrap(candidate, level);
            if (frame == null) continue;
            if (ShipGeometry.blockStateAtGlobal(frame, globalPos) != null) return frame;
        }
        return null;
    }

    @Nullable
    private static ShipFrame lookup(LivingEntity entity, Level level) {
        final SableCompanion companion = SableCompanion.INSTANCE;

        // A sub-level the entity is tracked by or riding wins over any nearby one.
        SubLevelAccess tracked = companion.getTrackingOrVehicleSubLevel(entity);
        if (tracked != null) {
            final ShipFrame frame = wrap(tracked, level);
            if (frame != null) return frame;
        }

        // Fall back to a broad-phase AABB search. Among sub-levels with solids near the entity,
        // pick the one whose bounding-box centre is closest to it.
        final double margin = PxsConfig.searchMargin();
        final AABB searchBox = entity.getBoundingBox().inflate(margin);
        final BoundingBox3d bounds = new BoundingBox3d(searchBox);
        ShipFrame best = null;
        double bestDistanceSqr = Double.MAX_VALUE;

        for (SubLevelAccess candidate : companion.getAllIntersecting(level, bounds)) {
            // Reached only when the tracked sub-level's frame failed to build (a built one
            // returned above), so retrying it here would just repeat that failure.
            if (candidate == tracked) continue;
            final ShipFrame frame = wrap(candidate, level);
            if (frame == null) continue;
            if (!ShipGeometry.hasSolidsNear(frame, entity, margin)) continue;
            final double distanceSqr = distanceToCentreSqr(frame, entity);
            // Strict less-than keeps the earliest candidate on ties; comparing squared distances
            // gives the same order as real distances without a square root.
            if (distanceSqr < bestDistanceSqr) {
                bestDistanceSqr = distanceSqr;
                best = frame;
            }
        }
        return best;
    }

    @Nullable
    private static ShipFrame wrap(@Nullable SubLevelAccess subLevel, Level level) {
        if (subLevel == null) return null;
        // A failure to build one frame only drops that sub-level, so callers keep searching other
        // candidates instead of failing the whole lookup.
        try {
            return new ShipFrame(subLevel, subLevel.logicalPose(), level);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static double distanceToCentreSqr(ShipFrame frame, LivingEntity entity) {
        // Approximate: squared distance between the centre of the sub-level's bounding box and
        // the entity position.
        final Vec3 position = entity.position();
        final double cx = (frame.subLevel().boundingBox().minX() + frame.subLevel().boundingBox().maxX()) * 0.5;
        final double cy = (frame.subLevel().boundingBox().minY() + frame.subLevel().boundingBox().maxY()) * 0.5;
        final double cz = (frame.subLevel().boundingBox().minZ() + frame.subLevel().boundingBox().maxZ()) * 0.5;
        // Example: a box from x=0 to x=10 has cx=5; an entity at x=8 adds 3²=9 to the sum.
        final double dx = position.x() - cx;
        final double dy = position.y() - cy;
        final double dz = position.z() - cz;
        return dx * dx + dy * dy + dz * dz;
    }
}
