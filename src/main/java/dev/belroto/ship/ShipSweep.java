package dev.belroto.ship;

import dev.belroto.PxsConfig;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Clamps a movement delta against ship solids outside the body, sweeping in {@link #STEP}-sized
 * sub-steps and refining the first blocked step by bisection.
 */
public final class ShipSweep {

    /** Sub-step length, bounded by a minimum and maximum step count. */
    private static final double STEP = 0.125D;
    private static final int MIN_STEPS = 4;
    private static final int MAX_STEPS = 48;
    /** Bisection depth inside the blocked step. */
    private static final int REFINEMENTS = 6;

    private ShipSweep() {}

    /**
     * The largest prefix of {@code delta} that keeps {@code box} clear of everything
     * {@link ShipCollision#hitsOutside} refuses — original direction, scaled magnitude.
     */
    public static Vec3 clamp(final Level level, final AABB box, final Vec3 delta, final AABB legal) {
        final double full = delta.length();
        if (full < 1.0E-7D) return delta;
        if (!PxsConfig.enabled()) return delta;
        // Cheap early-out: one swept-box test before subdividing.
        if (!ShipCollision.hitsOutside(level, box.expandTowards(delta.x, delta.y, delta.z), legal)) return delta;
        // Already inside an obstacle, every sub-step would be blocked and the move would shrink to
        // zero, so the delta passes unchanged.
        if (ShipCollision.hitsOutside(level, box, legal)) return delta;

        // The step count follows length: 1.0 gives 8 steps; 0.1 gives 1, raised to 4; 10 gives 80,
        // capped at 48.
        final int steps = Math.max(MIN_STEPS, Math.min(MAX_STEPS, (int) Math.ceil(full / STEP)));
        double free = 0.0D;
        double blocked = -1.0D;
        for (int i = 1; i <= steps; i++) {
            final double t = (double) i / steps;
            if (blocked(level, box, delta, t, legal)) { blocked = t; break; }
            free = t;
        }
        // The swept box hit, but no sampled step did, so the full move is kept.
        if (blocked < 0.0D) return delta;
        // Six halvings narrow the gap to 1/(steps·64) of delta. free stays on a tested clear
        // fraction.
        for (int i = 0; i < REFINEMENTS; i++) {
            final double mid = (free + blocked) * 0.5D;
            if (blocked(level, box, delta, mid, legal)) blocked = mid;
            else free = mid;
        }
        // Direction kept; only the length shrinks.
        return delta.scale(free);
    }

    private static boolean blocked(final Level level, final AABB box, final Vec3 delta, final double t, final AABB legal) {
        return ShipCollision.hitsOutside(level, box.move(delta.x * t, delta.y * t, delta.z * t), legal);
    }
}
