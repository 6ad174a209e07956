package dev.belroto.logic;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belroto.PxsConfig;
import dev.belroto.PxsDiagnostics;
import dev.belroto.ship.ShipCollision;
import dev.belroto.ship.ShipFrame;
import dev.belroto.ship.ShipSweep;
import dev.belroto.ship.ShipTilt;
import dev.belroto.ship.Ships;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wrappers around world collision probes that also take ship blocks into account. Each one only
 * consults ships when the world itself answered "clear".
 */
public final class ShipAwareProbe {

    private ShipAwareProbe() {}

    // ---- contact --------------------------------------------------------------------

    public static boolean contact(Level level, Entity entity, AABB box, Operation<Boolean> original) {
        PxsDiagnostics.countContact();
        return alsoCheckShips(level, box, bodyOf(entity), original.call(level, entity, box));
    }

    public static boolean contact(Level level, AABB box, Operation<Boolean> original) {
        PxsDiagnostics.countContact();
        return alsoCheckShips(level, box, null, original.call(level, box));
    }

    /** A wall probe: answered by the ship faces on the side the box grew toward. */
    public static boolean wall(Level level, Entity entity, AABB box, Operation<Boolean> original) {
        PxsDiagnostics.countContact();
        boolean clearInWorld = original.call(level, entity, box);
        // Ships can only turn a clear answer into blocked, never the reverse. A world "blocked" is
        // returned unchanged.
        if (!clearInWorld || !PxsConfig.enabled()) return clearInWorld;

        AABB body = bodyOf(entity);
        if (body == null || !(entity instanceof LivingEntity living)) {
            return alsoCheckShips(level, box, body, true);
        }

        // Which side of the body the probe box reaches out on.
        int askedX = grewAlong(box.minX - body.minX, box.maxX - body.maxX);
        int askedZ = grewAlong(box.minZ - body.minZ, box.maxZ - body.maxZ);

        // Only a single horizontal side can be matched against a face.
        if ((askedX != 0 && askedZ != 0) || (askedX == 0 && askedZ == 0)) {
            // Diagonal or no side at all: fall back to the plain ship check.
            return alsoCheckShips(level, box, body, true);
        }

        ShipFrame frame = Ships.frameFor(living);
        if (frame == null) {
            return alsoCheckShips(level, box, body, true);
        }

        Facing faces = facesOf(level, frame, body);
        // Only a face on the asked side decides the result. Ship blocks elsewhere around the body
        // do not block this probe.
        return report(!faces.contains(askedX, askedZ));
    }

    private static int grewAlong(double lower, double upper) {
        if (upper > 1.0e-9) return 1;
        if (lower < -1.0e-9) return -1;
        return 0;
    }

    private static Facing facesOf(Level level, ShipFrame frame, AABB body) {
        Facing faces = new Facing();
        // Reach is a quarter of the body's X width; a 0.6-wide body feels walls within 0.15.
        for (Vec3 towards : ShipWall.facing(level, frame, body, body.getXsize() * 0.25)) {
            faces.add(towards);
        }
        return faces;
    }

    private static final class Facing {
        private boolean xPlus, xMinus, zPlus, zMinus;

        void add(Vec3 towards) {
            // A direction counts for its larger horizontal component; ties go to X. Example: (0.7,
            // 0, 0.7) sets xPlus.
            if (Math.abs(towards.x()) >= Math.abs(towards.z())) {
                if (towards.x() > 0) xPlus = true; else xMinus = true;
            } else if (towards.z() > 0) {
                zPlus = true;
            } else {
                zMinus = true;
            }
        }

        boolean contains(int signX, int signZ) {
            if (signX > 0) return xPlus;
            if (signX < 0) return xMinus;
            // With both signs zero this answers zMinus. wall() never calls it that way.
            return signZ > 0 ? zPlus : zMinus;
        }
    }

    // ---- clearance ------------------------------------------------------------------

    public static boolean clearance(Level level, Entity entity, AABB box, Operation<Boolean> original) {
        PxsDiagnostics.countClearance();
        return alsoCheckShips(level, box, bodyOf(entity), original.call(level, entity, box));
    }
    public static boolean handRoom(Level level, Entity entity, AABB box, Operation<Boolean> original) {
        PxsDiagnostics.countClearance();
        boolean clearInWorld = original.call(level, entity, box);
        if (!clearInWorld || !PxsConfig.enabled()) return clearInWorld;

        AABB body = bodyOf(entity);
        ShipFrame frame = (entity instanceof LivingEntity l) ? Ships.frameFor(l) : null;
        ShipTilt.Turn turn = frame == null ? null : ShipTilt.correction(frame);
        // Without a tilt correction or a body, this is the plain ship check on the unmoved box.
        if (turn == null || body == null) return alsoCheckShips(level, box, body, true);

        // On a tilted ship, probe the box reseated along the body instead of straight up.
        return report(!ShipCollision.hitsOutside(level, turn.reseat(box, body), body));
    }

    public static Vec3 ledge(
        Entity entity, Vec3 movement, AABB box, Level level,
        List<VoxelShape> potentialHits, Operation<Vec3> original
    ) {
        PxsDiagnostics.countCollide();
        Vec3 inWorld = original.call(entity, movement, box, level, potentialHits);
        if (!PxsConfig.enabled() || level == null) return inWorld;

        AABB body = bodyOf(entity);
        ShipFrame frame = (entity instanceof LivingEntity l) ? Ships.frameFor(l) : null;
        ShipTilt.Turn turn = frame == null ? null : ShipTilt.correction(frame);
        if (turn == null || body == null) {
            // No tilt correction: the plain ship sweep is enough.
            return ShipSweep.clamp(level, box, inWorld, body);
        }
        // The world already shortened the move; keep its answer.
        if (inWorld.subtract(movement).lengthSqr() > 1.0e-12) return inWorld;

        double fraction = ledgeFraction(level, turn, body, box, movement);
        // The tolerance keeps rounding in the square root from counting as a shortened move.
        if (fraction < 1.0 - 1.0e-9) {
            PxsDiagnostics.countChanged();
            // The fraction is applied to the original world move, not to the tilted direction it
            // was measured along.
            return movement.scale(fraction);
        }
        return inWorld;
    }

    /**
     * How far a move of the {@code hands} box may go, swept along the tilted body, as a fraction
     * of the full move.
     */
    public static double ledgeFraction(Level level, ShipTilt.Turn turn, AABB body, AABB hands, Vec3 movement) {
        Vec3 aimed = turn.apply(movement);
        double full = aimed.lengthSqr();
        // A zero-length move can always be made in full, and this avoids dividing by zero.
        if (full < 1.0e-12) return 1.0;

        // Shrink the reseated box horizontally by a quarter of its size on each side before sweeping.
        AABB seated = turn.reseat(hands, body);
        // deflate trims each side, so the box keeps half its width. Example: 0.6 wide becomes 0.3.
        seated = seated.deflate(seated.getXsize() * 0.25, 0, seated.getZsize() * 0.25);

        Vec3 reached = ShipSweep.clamp(level, seated, aimed, body);
        // Ratio of lengths. Example: an aimed length of 1.0 and a reached length of 0.4 give 0.4.
        return Math.sqrt(reached.lengthSqr() / full);
    }

    public static boolean clearance(Level level, AABB box, Operation<Boolean> original) {
        PxsDiagnostics.countClearance();
        return alsoCheckShips(level, box, null, original.call(level, box));
    }

    // ---- collide sweep --------------------------------------------------------------

    public static Vec3 collide(
        Entity entity, Vec3 movement, AABB box, Level level,
        List<VoxelShape> potentialHits, Operation<Vec3> original
    ) {
        PxsDiagnostics.countCollide();
        Vec3 inWorld = original.call(entity, movement, box, level, potentialHits);
        if (!PxsConfig.enabled() || level == null) return inWorld;
        // Unlike ledge, the ship sweep always runs on the world's answer, even when the world
        // already shortened it.
        return ShipSweep.clamp(level, box, inWorld, bodyOf(entity));
    }

    // ---- shared ---------------------------------------------------------------------

    private static boolean alsoCheckShips(Level level, AABB box, AABB body, boolean clearInWorld) {
        if (!clearInWorld || !PxsConfig.enabled()) return clearInWorld;
        return report(!ShipCollision.hitsOutside(level, box, body));
    }

    private static AABB bodyOf(Entity entity) {
        return entity == null ? null : entity.getBoundingBox();
    }

    /** Every reversal counted in one place keeps the "changed" tally consistent across the boolean hooks. */
    private static boolean report(boolean clear) {
        // Only a blocked answer counts as a change.
        if (!clear) PxsDiagnostics.countChanged();
        return clear;
    }
}
