package dev.belroto;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Counts what actually moved and what each grip asked for, so "is the player really steady?"
 * gets a number.
 *
 * <p>Every hold and carry adds to what this tick is accounted for. At the end of the tick the real
 * step is compared with that sum; whatever is left over is drift nothing here asked for.
 *
 * <p>Compare {@code unexplained} with the carried total. Tracing is only active with debug logging
 * enabled.
 */
public final class PxsMotionTrace {

    /**
     * Every entry point returns at once unless debug logging is on, so nothing is counted while
     * tracing is off.
     */
    private PxsMotionTrace() {
    }

    // Counts for this window
    private static int holds;
    private static int carries;
    private static Vec3 lastHold = Vec3.ZERO;

    /** Everything held or carried this tick. Compared against the real move at the end of the tick. */
    private static Vec3 carriedThisTick = Vec3.ZERO;

    // Position at the last tick, in world and ship space
    private static Vec3 previousPosition;
    private static Vec3 previousLocal;

    /** Distance the player actually travelled in the world. */
    private static Vec3 movedWorld = Vec3.ZERO;

    /** The same move seen from on the ship. */
    private static Vec3 movedLocal = Vec3.ZERO;

    /** Real movement minus what was held or carried. This is the drift. */
    private static Vec3 unexplained = Vec3.ZERO;

    private static int ticks;
    private static Vec3 worstUnexplained = Vec3.ZERO;

    /** A hold nudged the player by {@code correction}. */
    public static void held(Vec3 correction) {
        if (!PxsConfig.debugLogging()) return;
        holds++;
        lastHold = correction;
        carriedThisTick = carriedThisTick.add(correction);
    }

    /** A movement path carried the player along by {@code shift}. */
    public static void carried(Vec3 shift) {
        if (!PxsConfig.debugLogging()) return;
        carries++;
        carriedThisTick = carriedThisTick.add(shift);
    }

    /** A tick has closed — compare what was accounted for against what really moved. */
    public static void endOfTick(Vec3 position, @Nullable Vec3 local) {
        if (!PxsConfig.debugLogging()) return;

        // The first traced tick only records a baseline. So ticks counts measured steps, not
        // calls.
        if (previousPosition != null) {
            Vec3 step = position.subtract(previousPosition);
            movedWorld = movedWorld.add(step);

            // Example: a step of (0.10, 0, 0) with (0.08, 0, 0) held or carried leaves (0.02, 0,
            // 0) of drift.
            Vec3 leftOver = step.subtract(carriedThisTick);
            unexplained = unexplained.add(leftOver);
            if (leftOver.lengthSqr() > worstUnexplained.lengthSqr()) {
                worstUnexplained = leftOver;
            }

            if (local != null && previousLocal != null) {
                movedLocal = movedLocal.add(local.subtract(previousLocal));
            }
            ticks++;
        }

        previousPosition = position;
        previousLocal = local;
        // This is cleared on every tick, measured or not, so grips from one tick never count
        // against the next.
        carriedThisTick = Vec3.ZERO;
    }

    /** Not on a ship — forget the last ship-space position. */
    public static void idle() {
        // Only the ship-space position is dropped. movedLocal then skips steps until two ship
        // positions in a row exist.
        previousLocal = null;
    }

    /** Everything accumulated this window, cleared. */
    public static String drain() {
        String out = "grip: " + holds + " held, " + carries + " carried | last hold "
            + format(lastHold) + " | over " + ticks + " ticks"
            + " moved world " + format(movedWorld) + " ship " + format(movedLocal)
            + " | drift not ours " + format(unexplained) + " worst tick " + format(worstUnexplained);
        // lastHold, carriedThisTick and the previous positions are not reset. The next window
        // measures on from the last baseline.
        holds = 0;
        carries = 0;
        movedWorld = Vec3.ZERO;
        movedLocal = Vec3.ZERO;
        unexplained = Vec3.ZERO;
        worstUnexplained = Vec3.ZERO;
        ticks = 0;
        return out;
    }

    private static String format(Vec3 v) {
        return String.format("(%+.4f, %+.4f, %+.4f)", v.x(), v.y(), v.z());
    }
}
