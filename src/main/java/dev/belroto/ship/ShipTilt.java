package dev.belroto.ship;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Finds how far a ship is tilted off upright and builds the rotation that corrects it.
 */
public final class ShipTilt {

    /** Vertical component of the skyward axis at or above which the ship counts as level. */
    private static final double LEVEL_ENOUGH = 0.985;

    private ShipTilt() {}

    /**
     * The shipyard axis (±X, ±Y, ±Z) pointing closest to global up, normalized.
     */
    @Nullable
    public static Vec3 skyward(final ShipFrame frame) {
        Vec3 best = null;
        // -2 is below any unit y, so the first usable axis always becomes best.
        double bestY = -2.0D;
        for (int axis = 0; axis < 3; axis++) {
            for (int sign = -1; sign <= 1; sign += 2) {
                final Vec3 dir = frame.dirToGlobal(new Vec3(
                        axis == 0 ? sign : 0.0D, axis == 1 ? sign : 0.0D, axis == 2 ? sign : 0.0D));
                final double len = dir.length();
                // A zero-length transformed axis is skipped; if all six are, null results.
                if (len < 1.0E-9D) continue;
                final Vec3 n = dir.scale(1.0D / len);
                if (n.y() > bestY) {
                    bestY = n.y();
                    best = n;
                }
            }
        }
        return best;
    }

    /**
     * The correction to re-orient by, or null to leave the frame alone.
     */
    @Nullable
    public static Turn correction(final ShipFrame frame) {
        final Vec3 up = skyward(frame);
        if (up == null) return null;
        // Clamps floating-point overshoot past ±1.
        final double along = Math.max(-1.0D, Math.min(1.0D, up.y()));
        // 0.985 is the cosine of about 10°.
        if (along >= LEVEL_ENOUGH) return null;

        // Horizontal axis (z, 0, -x) perpendicular to up; its length is the sine of the tilt.
        final double ax = up.z();
        final double az = -up.x();
        final double sin = Math.sqrt(ax * ax + az * az);
        // Dividing by sin normalizes the axis; near zero there is no defined axis.
        if (sin < 1.0E-6D) return null;
        // Rotating by this axis, cos and sin carries global +Y onto up.
        return new Turn(new Vec3(ax / sin, 0.0D, az / sin), along, sin);
    }

    /** One correction, applicable to any point. */
    public record Turn(Vec3 axis, double cos, double sin) {

        /** Rodrigues rotation about {@link #axis} using the stored cosine and sine. */
        public Vec3 apply(final Vec3 v) {
            final Vec3 crossed = axis.cross(v);
            // v·cos + (k×v)·sin + k(k·v)(1-cos) holds only for a unit axis, which correction
            // supplies.
            return v.scale(cos).add(crossed.scale(sin)).add(axis.scale(axis.dot(v) * (1.0D - cos)));
        }

        /**
         * Moves {@code box} as if its centre were rotated about the feet of {@code collision}.
         */
        public AABB reseat(final AABB box, final AABB collision) {
            // Pivot is the centre of the bottom face of collision.
            final Vec3 feet = new Vec3((collision.minX + collision.maxX) * 0.5D, collision.minY,
                    (collision.minZ + collision.maxZ) * 0.5D);
            final Vec3 offset = box.getCenter().subtract(feet);
            // Only the centre's displacement is applied; the box keeps its size and is translated,
            // not rotated.
            final Vec3 shift = apply(offset).subtract(offset);
            return box.move(shift.x(), shift.y(), shift.z());
        }
    }
}
