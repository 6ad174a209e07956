// Stand-in for Minecraft's Vec3 (the game is not served by any registry): an immutable vector with the game's math.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * No equals or hashCode here, unlike the game's Vec3, so equal components compare unequal.
 */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }

    public Vec3 add(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }
    public Vec3 subtract(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public double dot(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSqr()); }

    public Vec3 normalize() {
        double len = length();
        return len < 1.0E-4 ? ZERO : scale(1.0 / len);
    }

    @Override
    public String toString() {
        // Rounds to three decimals; the game prints full doubles.
        return String.format("(%.3f, %.3f, %.3f)", x, y, z);
    }
}
