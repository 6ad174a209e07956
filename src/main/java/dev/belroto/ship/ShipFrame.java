package dev.belroto.ship;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The transform layer: world space ↔ Sable hull-local ("shipyard") position and orientation.
 *
 * <p><b>Scale:</b> uniform lengths convert with {@link #toLocalLength}; {@link #toGlobal}/{@link #toLocal}
 * already carry the scale inside the pose.
 */
public final class ShipFrame {

    private final SubLevelAccess subLevel;
    private final Pose3dc pose;
    private final Level level;
    /** Shipyard lengths per world length: the scale, inverted once at construction. */
    private final double inverseScale;

    ShipFrame(final SubLevelAccess subLevel, final Pose3dc pose, final Level level) {
        this.subLevel = subLevel;
        this.pose = pose;
        this.level = level;
        // Only x is read; the scale is taken as uniform.
        final double scale = pose.scale().x();
        // A tiny or non-positive scale falls back to 1 instead of dividing: scale 2 gives 0.5, so
        // 1 world block is 0.5 shipyard blocks.
        this.inverseScale = scale > 1.0E-6D ? 1.0D / scale : 1.0D;
    }

    public SubLevelAccess subLevel() {
        return subLevel;
    }

    public Pose3dc pose() {
        return pose;
    }

    public Level level() {
        return level;
    }

    /** World length → shipyard length. */
    public double toLocalLength(final double worldLength) {
        return worldLength * inverseScale;
    }

    public Vec3 toLocal(final Vec3 global) {
        return pose.transformPositionInverse(global);
    }

    public Vec3 toGlobal(final Vec3 local) {
        return pose.transformPosition(local);
    }

    /**
     * How much of the ship's own +Y axis points along global +Y: 1 = hull upright, 0 = standing on
     * its side.
     */
    public double upness() {
        final Vec3 up = dirToGlobal(new Vec3(0, 1, 0));
        final double len = up.length();
        // The cosine between ship +Y and global +Y, so -1 means upside down. A degenerate
        // transform reads as 0.
        return len < 1.0E-9D ? 0.0D : up.y() / len;
    }

    public Vec3 dirToLocal(final Vec3 global) {
        return pose.transformNormalInverse(global);
    }

    public Vec3 dirToGlobal(final Vec3 local) {
        return pose.transformNormal(local);
    }

    /** A shipyard wall direction → the global horizontal direction, or null if vertical. */
    @Nullable
    public Vec3 wallDirToGlobal(final Vec3 localWall) {
        return flattenToHorizontal(dirToGlobal(localWall));
    }

    /**
     * Drop the Y component and normalize. Null if the result degenerates (purely vertical).
     */
    @Nullable
    public static Vec3 flattenToHorizontal(final Vec3 v) {
        final double len = Math.sqrt(v.x() * v.x() + v.z() * v.z());
        // A horizontal length under 1e-4 counts as vertical.
        if (len < 1.0E-4D) return null;
        return new Vec3(v.x() / len, 0.0D, v.z() / len);
    }
}
