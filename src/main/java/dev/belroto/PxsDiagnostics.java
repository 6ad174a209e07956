package dev.belroto;

import dev.belroto.logic.ShipAwareProbe;
import dev.belroto.logic.ShipWall;
import dev.belroto.ship.ShipCollision;
import dev.belroto.ship.ShipFrame;
import dev.belroto.ship.ShipGeometry;
import dev.belroto.ship.ShipSweep;
import dev.belroto.ship.ShipTilt;
import dev.belroto.ship.Ships;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;

import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Logs what this mod can see, once a second on the client, while debug logging is on.
 *
 * <p>The counters record how often ParCool asked this mod each kind of question during the last
 * second; each report prints and clears them.
 */
public final class PxsDiagnostics {

    private PxsDiagnostics() {}

    /**
     * LongAdder lets the count methods be called from any thread without locking. sum() taken
     * while increments are still arriving is not an exact snapshot, which is acceptable for a
     * once-a-second log.
     */
    private static final LongAdder CONTACT = new LongAdder();
    private static final LongAdder CLEARANCE = new LongAdder();
    private static final LongAdder COLLIDE = new LongAdder();
    private static final LongAdder CHANGED = new LongAdder();

    /** Ticks between reports. */
    private static final int PERIOD = 20;

    /** Furthest distance, in blocks, the hull search in {@link #reach} looks. */
    private static final double MAX_REACH = 1.5;
    /** Step length, in blocks, of the hull search in {@link #reach}. */
    private static final double STEP = 0.05;

    /**
     * Plain statics, touched only from the client-side branch of onPlayerTick and from report.
     */
    private static int countdown = PERIOD;
    private static boolean greeted;

    public static void countContact() {
        CONTACT.increment();
    }

    public static void countClearance() {
        CLEARANCE.increment();
    }

    public static void countCollide() {
        COLLIDE.increment();
    }

    public static void countChanged() {
        CHANGED.increment();
    }

    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (!PxsConfig.debugLogging()) {
            return;
        }
        // Only the client player is reported. In a single-player game the server player ticks too,
        // and including it would double every line.
        if (!(event.getEntity() instanceof final Player player) || !player.level().isClientSide()) {
            return;
        }
        // Record where the player ended this tick, in the world and in the nearest ship's frame.
        try {
            final ShipFrame sampled = Ships.frameFor(player);
            PxsMotionTrace.endOfTick(player.position(), sampled == null ? null : sampled.toLocal(player.position()));
        } catch (final Throwable ignored) {
            PxsMotionTrace.idle();
        }
        // Counts 19 down to 0, so the report runs on every 20th tick, one second at 20 ticks per
        // second.
        if (--countdown > 0) {
            return;
        }
        countdown = PERIOD;
        try {
            report(player);
        } catch (final Throwable failed) {
            // Logging is not worth breaking anything over.
            BelroTo.LOGGER.warn("Diagnostics failed, which is itself worth knowing", failed);
        } finally {
            CONTACT.reset();
            CLEARANCE.reset();
            COLLIDE.reset();
            CHANGED.reset();
        }
    }

    private static void report(final Player player) {
        final Level level = player.level();
        final Vec3 at = player.position();

        // Say once which companion implementation is in use.
        if (!greeted) {
            greeted = true;
            // The flag is set before logging, so a failure here is not retried every second.
            BelroTo.LOGGER.info("Sable companion in use: {}", SableCompanion.INSTANCE.getClass().getName());
        }

        // Count the sub-levels whose bounds come within 4 blocks of the player.
        final AABB near = player.getBoundingBox().inflate(4.0);
        int subLevels = 0;
        SubLevelAccess nearest = null;
        for (final SubLevelAccess candidate :
                SableCompanion.INSTANCE.getAllIntersecting(level, new BoundingBox3d(near))) {
            subLevels++;
            if (nearest == null) {
                nearest = candidate;
            }
        }

        final long contact = CONTACT.sum();
        final long clearance = CLEARANCE.sum();
        final long collide = COLLIDE.sum();
        final long changed = CHANGED.sum();

        if (subLevels == 0) {
            BelroTo.LOGGER.info(
                    "at {} | no ship within 4 blocks | ParCool asked: {} contact, {} clearance, {} sweep | {}",
                    format(at),
                    contact,
                    clearance,
                    collide,
                    PxsMotionTrace.drain());
            CHANGED.reset();
            return;
        }

        final ShipFrame frame = Ships.frameFor(player);
        final AABB body = player.getBoundingBox();
        // Inflated by 0.3 on every side, so this also catches a hull the body is close to but not
        // touching.
        final boolean touching = ShipCollision.hits(level, body.inflate(0.3));

        final StringBuilder line = new StringBuilder();
        line.append("at ")
                .append(format(at))
                .append(" | ships near: ")
                .append(subLevels)
                .append(" | frame: ")
                .append(frame == null ? "none picked" : "picked")
                .append(" | sable tracking: ")
                .append(SableCompanion.INSTANCE.getTrackingSubLevel(player) != null)
                .append(" | body+0.3 hits hull: ")
                .append(touching)
                .append(" | ParCool asked: ")
                .append(contact)
                .append(" contact, ")
                .append(clearance)
                .append(" clearance, ")
                .append(collide)
                .append(" sweep")
                .append(" | answers we changed: ")
                .append(changed);
        // The motion recorded since the last report.
        line.append(" | ").append(PxsMotionTrace.drain());
        // Which sides the wall probes and the ship's faces report, and whether a hang could start.
        line.append(" | ").append(wallProbes(player, level));
        // How deep the body currently sits inside a hull, if at all.
        line.append(" | ").append(penetration(level, player));
        // How far the body can move along each axis before it meets a hull.
        line.append(" | ").append(reach(player, level));

        if (frame != null) {
            final Vec3 local = frame.toLocal(at);
            final BlockPos plot = ShipGeometry.blockPos(local);
            // The block directly below the player's feet inside the ship's own grid.
            final BlockPos under = plot.below();
            line.append(" | upness ")
                    .append(String.format("%.3f", frame.upness()))
                    .append(" | in plot ")
                    .append(format(local))
                    .append(" loaded ")
                    .append(level.isLoaded(plot))
                    .append(" | block under feet in plot: ")
                    .append(
                            level.isLoaded(under)
                                    ? level.getBlockState(under).getBlock().toString()
                                    : "chunk not loaded");
        }

        BelroTo.LOGGER.info(line.toString());
    }

    private static String wallProbes(final Player player, final Level level) {
        final AABB box = player.getBoundingBox();
        // Probe a quarter of the body's width out on each side.
        final double xRange = box.getXsize() * 0.25;
        final double zRange = box.getZsize() * 0.25;

        // Whether the body is blocked where it stands, before reaching anywhere.
        final boolean bare = blocked(level, player, box);

        final boolean xPlus = blocked(level, player, box.expandTowards(xRange, 0.0, 0.0));
        final boolean xMinus = blocked(level, player, box.expandTowards(-xRange, 0.0, 0.0));
        final boolean zPlus = blocked(level, player, box.expandTowards(0.0, 0.0, zRange));
        final boolean zMinus = blocked(level, player, box.expandTowards(0.0, 0.0, -zRange));
        // The result is +1 when only the plus side is blocked and -1 when only the minus side is.
        // Neither side or both sides gives 0.
        final int signX = (xPlus ? 1 : 0) - (xMinus ? 1 : 0);
        final int signZ = (zPlus ? 1 : 0) - (zMinus ? 1 : 0);
        // Every side blocked at once leaves no direction to call the wall.
        final boolean allFour = xPlus && xMinus && zPlus && zMinus;

        // The ship's faces near the body, sorted onto the dominant horizontal axis.
        final ShipFrame frame = Ships.frameFor(player);
        String faces = "faces: no frame";
        int faceSignX = signX;
        int faceSignZ = signZ;
        if (frame != null) {
            boolean fxp = false;
            boolean fxm = false;
            boolean fzp = false;
            boolean fzm = false;
            for (final Vec3 towards : ShipWall.facing(level, frame, box, xRange)) {
                // A tie between the x and z components is sorted onto x.
                if (Math.abs(towards.x) >= Math.abs(towards.z)) {
                    if (towards.x > 0.0) fxp = true;
                    else fxm = true;
                } else if (towards.z > 0.0) fzp = true;
                else fzm = true;
            }
            // With a frame, the face signs replace the probe signs for hangDecision; without one,
            // the probe signs are used.
            faceSignX = (fxp ? 1 : 0) - (fxm ? 1 : 0);
            faceSignZ = (fzp ? 1 : 0) - (fzm ? 1 : 0);
            faces = "faces x+" + mark(fxp) + " x-" + mark(fxm) + " z+" + mark(fzp) + " z-" + mark(fzm) + " -> sign("
                    + faceSignX + "," + faceSignZ + ")";
        }

        return "probes x+" + mark(xPlus)
                + " x-" + mark(xMinus)
                + " z+" + mark(zPlus)
                + " z-" + mark(zMinus)
                + " -> sign(" + signX + "," + signZ + ")"
                + (signX == 0 && signZ == 0 ? " NO DIRECTION" : "")
                + (allFour ? " [all four fired]" : "")
                + " | " + faces
                + " | bare body blocked: " + bare
                + " | " + hangDecision(player, level, faceSignX, faceSignZ);
    }

    /**
     * Whether hanging could begin here towards the given wall direction: the hands need room above
     * the head, and dropping them a little has to catch on something.
     */
    private static String hangDecision(final Player player, final Level level, final int signX, final int signZ) {
        if (signX == 0 && signZ == 0) return "hang: no wall direction";

        final AABB box = player.getBoundingBox();
        final Vec3 centre = box.getCenter();
        // The hands reach from the body's middle three quarters of its width towards the wall,
        // between an eighth and a quarter of its height above the head.
        final double x1 = signX != 0 ? centre.x : box.minX;
        final double x2 = signX != 0 ? centre.x + signX * box.getXsize() * 0.75 : box.maxX;
        final double z1 = signZ != 0 ? centre.z : box.minZ;
        final double z2 = signZ != 0 ? centre.z + signZ * box.getZsize() * 0.75 : box.maxZ;
        final AABB hands = new AABB(x1, box.maxY + box.getYsize() * 0.125, z1, x2, box.maxY + box.getYsize() * 0.25, z2);
        final Vec3 reach = new Vec3(0.0, -box.getYsize() * 0.2, 0.0);
        final ShipFrame frame = Ships.frameFor(player);
        final ShipTilt.Turn turn = frame == null ? null : ShipTilt.correction(frame);

        // On a tilted ship the hands are tested in the ship's own orientation.
        if (turn != null) {
            final AABB seated = turn.reseat(hands, box);
            final boolean room = level.noCollision(player, seated) && !ShipCollision.hitsOutside(level, seated, box);
            final double fraction = ShipAwareProbe.ledgeFraction(level, turn, box, hands, reach);
            return "hang(sky): hand room " + (room ? "yes" : "no") + ", ledge fraction "
                    + String.format("%.3f", fraction) + " -> "
                    + (room && fraction < 0.999999999 ? "LEDGE" : "no ledge");
        }

        final boolean room = !blocked(level, player, hands);
        final Vec3 dropped = ShipSweep.clamp(level, hands, reach, box);
        // reach.y is negative, for example -0.36. A drop that stops above that by more than 1e-05
        // has caught on something.
        final boolean caught = dropped.y() > reach.y() + 1e-05;
        return "hang: hand room " + (room ? "yes" : "no") + ", hands drop "
                + String.format("%.3f", dropped.y()) + " of "
                + String.format("%.3f", reach.y()) + " -> " + (room && caught ? "LEDGE" : "no ledge");
    }

    private static boolean blocked(final Level level, final Player player, final AABB box) {
        // Vanilla collision is tested with the player excluded. Hull hits are counted only outside
        // the player's own box.
        return !level.noCollision(player, box) || ShipCollision.hitsOutside(level, box, player.getBoundingBox());
    }

    private static char mark(final boolean hit) {
        return hit ? 'X' : '.';
    }

    /**
     * Whether the body currently overlaps a ship's hull, and if so by how much compared with the
     * contact skin that collision allows.
     */
    private static String penetration(final Level level, final Player player) {
        final AABB box = player.getBoundingBox();
        if (!ShipCollision.hits(level, box)) {
            return "body clear of hull";
        }
        // Find the smallest inward step that clears it, so this reports how deep rather than only
        // that something is wrong.
        final double allowed = ShipCollision.contactSkin();
        // The box shrinks by the step on every side, up to half its narrowest side: past that it would
        // turn inside out and grow again. A body still overlapping then falls through to the last line.
        final double most = Math.min(box.getYsize(), Math.min(box.getXsize(), box.getZsize())) * 0.5;
        for (double step = 0.01; step <= most; step += 0.01) {
            if (!ShipCollision.hits(level, box.deflate(step))) {
                return String.format("body inside hull by %.2f of %.2f allowed", step, allowed);
            }
        }
        return String.format("body inside hull by >%.2f, far past the %.2f allowed", most, allowed);
    }

    /** How far the body can be stretched along each horizontal axis and downwards before it meets a hull. */
    private static String reach(final Player player, final Level level) {
        final AABB box = player.getBoundingBox();
        // Only the four horizontal directions and straight down are stretched; upward is never
        // probed.
        final double[][] directions = {{1.0, 0.0}, {-1.0, 0.0}, {0.0, 1.0}, {0.0, -1.0}};
        final String[] names = {"x+", "x-", "z+", "z-"};
        final StringBuilder out = new StringBuilder("hull at:");
        for (int i = 0; i < directions.length; i++) {
            out.append(' ').append(names[i]).append(' ')
                    .append(describe(firstHit(level, box, directions[i][0], 0.0, directions[i][1])));
        }
        out.append(" down ").append(describe(firstHit(level, box, 0.0, -1.0, 0.0)));
        return out.toString();
    }

    /** The first stretch, in steps of {@link #STEP}, at which the box meets a hull, or -1 for none within {@link #MAX_REACH}. */
    private static double firstHit(final Level level, final AABB box, final double dx, final double dy, final double dz) {
        // The 1e-9 slack keeps the 1.5 step despite rounding in repeated additions of 0.05. That
        // gives at most 30 tests per direction.
        for (double r = STEP; r <= MAX_REACH + 1e-9; r += STEP) {
            if (ShipCollision.hits(level, box.expandTowards(dx * r, dy * r, dz * r))) {
                return r;
            }
        }
        return -1.0;
    }

    private static String describe(final double distance) {
        // The -1 sentinel means no hull within MAX_REACH.
        return distance < 0.0 ? ">" + MAX_REACH : String.format("%.2f", distance);
    }

    private static String format(final Vec3 v) {
        return String.format("(%.2f, %.2f, %.2f)", v.x(), v.y(), v.z());
    }
}
