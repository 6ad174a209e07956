package dev.belroto.motion;

import dev.belroto.PxsMotionTrace;
import dev.belroto.logic.ShipWall;
import dev.belroto.ship.ShipFrame;
import dev.belroto.ship.Ships;
import dev.ryanhcode.sable.companion.SableCompanion;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Moves and turns a client-side player with the ship they are attached to, once per tick while their
 * ParCool action runs, by anchoring their position in ship space and following the anchor.
 */
public final class ShipCarry {

    /** Shifts at or beyond this squared distance are treated as jumps, not motion, and ignored. */
    private static final double MAX_SHIFT_SQR = 25.0;

    /** Shifts at or below this squared distance are floating point noise and ignored. */
    private static final double NEGLIGIBLE_SQR = 1.0e-12;

    private ShipCarry() {
    }

    /**
     * A single static anchor serves one player at a time. A call for another player replaces it,
     * and that first call neither turns nor carries.
     */
    private static Player owner;
    private static Object shipId;
    /**
     * Together with the null owner and anchor, this marks that no anchor is held.
     */
    private static long tick = Long.MIN_VALUE;
    private static Vec3 anchorLocal;
    private static Vec3 anchorWorld;
    private static Vec3 anchorForward;

    /** Yaw changes beyond this in one tick are not followed. */
    private static final double MAX_TURN_DEG = 30.0;

    /**
     * @param carry   whether the ship's motion since the last tick is applied to the player's position.
     * @param press   how far to push the player back out of the ship's walls they face; zero skips it.
     * @param perAxis scale the push per axis instead of by its total length, and leave the player's
     *                motion untouched, see {@link #unshove}.
     */
    public static void follow(final Player player, final boolean carry, final double press,
                              final boolean perAxis) {
        if (player == null || player.level() == null || !player.level().isClientSide()) return;
        final ShipFrame frame = Ships.frameFor(player);
        if (frame == null) {
            forget();
            return;
        }
        final long now = player.level().getGameTime();
        // At most one follow per player per tick, so a second call in the same tick cannot apply
        // the ship's shift twice.
        if (player == owner && now == tick) return;

        final Object id;
        // If this throws, the sub-level is taken as gone and the anchor is dropped.
        try {
            id = frame.subLevel().getUniqueId();
        } catch (final RuntimeException torndown) {
            forget();
            return;
        }

        // Only follow the anchor when it was written on the previous tick for the same player and ship.
        final boolean continuous = player == owner && id.equals(shipId) && now == tick + 1 && anchorLocal != null;
        // After a skipped tick or a ship change, nothing is turned or carried this tick; the code
        // only re-anchors, so a stale anchor never causes a jump.
        if (continuous) {
            turnWith(player, frame);
            // The player is moved only while Sable reports no tracking sub-level for them.
            if (carry && SableCompanion.INSTANCE.getTrackingSubLevel(player) == null) {
                travel(player, frame);
            }
        }
        // The push runs before re-anchoring, so the pushed position becomes the new anchor and the
        // next travel does not undo it.
        if (press > 0.0) unshove(player, frame, press, perAxis);

        owner = player;
        shipId = id;
        tick = now;
        // The anchor is recorded after every move this tick, and next tick's shift is measured
        // from here.
        anchorWorld = player.position();
        anchorLocal = frame.toLocal(anchorWorld);
        anchorForward = ShipFrame.flattenToHorizontal(frame.dirToGlobal(new Vec3(0.0, 0.0, 1.0)));
    }

    /**
     * Pushes the player horizontally away from the ship wall faces they are against, by the part of a
     * {@code press}-sized push that crosses those faces. Without {@code perAxis} the player's motion is
     * reduced by the same amount.
     */
    private static void unshove(final Player player, final ShipFrame frame, final double press,
                                final boolean perAxis) {
        final AABB body = player.getBoundingBox();
        final Vec3[] faces = ShipWall.facing(player.level(), frame, body, body.getXsize() * 0.25);
        if (faces.length == 0) return;

        // Each face votes for its dominant horizontal axis, and ties go to X. Opposite faces
        // cancel, leaving zero on that axis.
        int signX = 0, signZ = 0;
        for (final Vec3 face : faces) {
            if (Math.abs(face.x()) >= Math.abs(face.z())) signX += face.x() > 0 ? 1 : -1;
            else signZ += face.z() > 0 ? 1 : -1;
        }
        signX = Integer.signum(signX);
        signZ = Integer.signum(signZ);
        if (signX == 0 && signZ == 0) return;

        Vec3 aim = new Vec3(signX, 0.0, signZ);
        // Example with press 0.2 and signs (1, 0, 1): per axis gives (0.2, 0, 0.2), about 0.283
        // long. Otherwise the push is scaled to length 0.2, about (0.141, 0, 0.141).
        aim = perAxis ? aim.scale(press) : aim.scale(press / aim.length());
        final Vec3 leak = ShipWall.acrossFaces(aim, faces);
        final double amount = leak.lengthSqr();
        // Leaks of 5 blocks or more (squared 25) are ignored, as are negligible ones.
        if (amount <= NEGLIGIBLE_SQR || amount >= MAX_SHIFT_SQR) return;
        player.setPos(player.getX() - leak.x(), player.getY(), player.getZ() - leak.z());
        if (!perAxis) {
            final Vec3 delta = player.getDeltaMovement();
            // Velocity loses the same x and z amounts that the position did.
            player.setDeltaMovement(delta.x() - leak.x(), delta.y(), delta.z() - leak.z());
        }
        PxsMotionTrace.held(leak.scale(-1.0));
    }

    /** Turns the player through the ship's horizontal yaw change since the last tick. */
    private static void turnWith(final Player player, final ShipFrame frame) {
        if (anchorForward == null) return;
        final Vec3 forward = ShipFrame.flattenToHorizontal(frame.dirToGlobal(new Vec3(0.0, 0.0, 1.0)));
        if (forward == null) return;
        // Cross and dot products of the old and new flattened forward vectors. Example: from (0,
        // 0, 1) to (0.174, 0, 0.985) gives sin -0.174 and cos 0.985, which is -10 degrees.
        final double sin = anchorForward.x() * forward.z() - anchorForward.z() * forward.x();
        final double cos = anchorForward.x() * forward.x() + anchorForward.z() * forward.z();
        final double degrees = Math.toDegrees(Math.atan2(sin, cos));
        // Turns under 1.0e-4 degrees count as none. Turns over MAX_TURN_DEG are treated as a jump
        // and not followed.
        if (Math.abs(degrees) < 1.0e-4 || Math.abs(degrees) > MAX_TURN_DEG) return;
        player.setYRot(player.getYRot() + (float) degrees);
    }

    /** Moves the player by how far their ship-space anchor moved in the world since the last tick. */
    private static void travel(final Player player, final ShipFrame frame) {
        // Maps last tick's ship-space anchor through the current frame. The difference includes
        // movement caused by the ship's rotation about that point.
        final Vec3 shift = frame.toGlobal(anchorLocal).subtract(anchorWorld);
        final double squared = shift.lengthSqr();
        if (squared <= NEGLIGIBLE_SQR || squared >= MAX_SHIFT_SQR) return;
        player.setPos(player.getX() + shift.x(), player.getY() + shift.y(), player.getZ() + shift.z());
        PxsMotionTrace.carried(shift);
    }

    /** Drops the anchor so the next call starts fresh. */
    private static void forget() {
        owner = null;
        shipId = null;
        tick = Long.MIN_VALUE;
        anchorLocal = null;
        anchorWorld = null;
        anchorForward = null;
    }
}
