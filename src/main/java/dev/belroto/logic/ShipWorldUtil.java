package dev.belroto.logic;

import com.alrex.parcool.common.action.impl.HangDown;

import dev.belroto.PxsConfig;
import dev.belroto.ship.ShipCollision;
import dev.belroto.ship.ShipContact;
import dev.belroto.ship.ShipFrame;
import dev.belroto.ship.ShipGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * ParCool 3's WorldUtil probes asked of one ship.
 *
 * <p>Each method asks what ParCool's method of the same name asks, but of the ship's real collision
 * boxes: the sides are the ship's horizontal axes and every direction comes back as a flat world
 * vector. WorldUtilMixin calls them only where ParCool's own answer found nothing.
 */
public final class ShipWorldUtil {

    /** Slices per body height in the wall height scan. */
    private static final int HEIGHT_STEPS = 18;

    /** The body's widths ahead, and heights below that point, that a dive needs free. */
    private static final double DIVE_AHEAD = 2.0;
    private static final double DIVE_DROP = 2.0;

    private ShipWorldUtil() {}

    // ---- walls ----------------------------------------------------------------------

    /** The side where both halves of the body (0.98 of its width) reach the ship within {@code range}. */
    @Nullable
    public static Vec3 getWall(LivingEntity entity, double range, ShipFrame frame) {
        AABB body = entity.getBoundingBox();
        double middle = body.minY + body.getYsize() * 0.5;
        return wallOf(entity, frame, range,
            slice(body, entity.getBbWidth() * 0.98, body.minY, middle),
            slice(body, entity.getBbWidth() * 0.98, middle, body.maxY));
    }

    /** As {@link #getWall}, with thin slices 0.8 of the width: the feet (lowest 30%) and the head (top 15%). */
    @Nullable
    public static Vec3 getRunnableWall(LivingEntity entity, double range, ShipFrame frame) {
        AABB body = entity.getBoundingBox();
        double height = body.getYsize();
        return wallOf(entity, frame, range,
            slice(body, entity.getBbWidth() * 0.8, body.minY, body.minY + height * 0.3),
            slice(body, entity.getBbWidth() * 0.8, body.maxY - height * 0.15, body.maxY));
    }

    /**
     * The side both boxes reach within {@code range}. One of them may instead reach within
     * {@code range + slopeTolerance}, never both, so a sloped hull still counts as a wall.
     */
    @Nullable
    private static Vec3 wallOf(LivingEntity entity, ShipFrame frame, double range, AABB lower, AABB upper) {
        double far = range + PxsConfig.slopeTolerance();
        ShipContact contact = ShipContact.around(frame, entity.getBoundingBox().inflate(far));
        return nearestSide(entity, frame, side -> (contact.hits(lower, side, range) && contact.hits(upper, side, far))
            || (contact.hits(upper, side, range) && contact.hits(lower, side, far)));
    }

    /**
     * The side of a step: the lower body, up to the smaller of 0.86 × height and the wall height, is
     * blocked within half a width, while a body-high box above that line is free for half a width + 1.8.
     */
    @Nullable
    public static Vec3 getVaultableStep(LivingEntity entity, ShipFrame frame) {
        AABB body = entity.getBoundingBox();
        double line = body.minY + Math.min(body.getYsize() * 0.86, getWallHeight(entity, frame));
        double half = entity.getBbWidth() * 0.5;
        AABB lower = new AABB(body.minX, body.minY, body.minZ, body.maxX, line, body.maxZ);
        AABB above = new AABB(body.minX, line, body.minZ, body.maxX, line + body.getYsize(), body.maxZ);
        ShipContact contact = ShipContact.around(frame, body.expandTowards(0.0, body.getYsize(), 0.0).inflate(half + 1.8));
        return nearestSide(entity, frame,
            side -> contact.hits(lower, side, half) && !contact.hits(above, side, half + 1.8));
    }

    // ---- ledges and bars ------------------------------------------------------------

    /**
     * The side of a ledge: at a line halfway between eye height and the top of the body, then at a line
     * as far above the top, a slab a sixth of the height under the line is blocked within half a width
     * while the same slab over the line is free. When neither line finds one, the grip assist may.
     */
    @Nullable
    public static Vec3 getGrabbableWall(LivingEntity entity, ShipFrame frame) {
        AABB body = entity.getBoundingBox();
        double height = body.getYsize();
        double below = (height - entity.getEyeHeight()) * 0.5;
        double half = entity.getBbWidth() * 0.5;
        ShipContact contact = ShipContact.around(frame,
            body.expandTowards(0.0, height * 0.5, 0.0).inflate(Math.max(half, PxsConfig.gripReach())));
        for (double line : new double[] {body.maxY - below, body.maxY + below}) {
            AABB hold = new AABB(body.minX, line - height / 6.0, body.minZ, body.maxX, line, body.maxZ);
            AABB room = hold.move(0.0, height / 6.0, 0.0);
            Vec3 ledge = nearestSide(entity, frame,
                side -> contact.hits(hold, side, half) && !contact.hits(room, side, half));
            if (ledge != null) return ledge;
        }
        return PxsConfig.gripAssist() ? assist(entity, frame, contact) : null;
    }

    /**
     * Sweeps a thin slice up the front of the body, from its middle to a sixth of its height over the
     * head, for where solid turns to air within gripReach, and grabs that edge.
     */
    @Nullable
    private static Vec3 assist(LivingEntity entity, ShipFrame frame, ShipContact contact) {
        Vec3 front = ShipWall.nearest(sides(frame), entity.getLookAngle());
        if (front == null || releasing(entity, frame, front)) return null;
        AABB body = entity.getBoundingBox();
        double step = body.getYsize() / HEIGHT_STEPS;
        boolean solidBelow = false;
        for (int i = HEIGHT_STEPS / 2; i <= HEIGHT_STEPS + HEIGHT_STEPS / 6; i++) {
            double y = body.minY + i * step;
            boolean solid = contact.hits(new AABB(body.minX, y, body.minZ, body.maxX, y + step, body.maxZ), front,
                PxsConfig.gripReach());
            if (solidBelow && !solid) return front;
            solidBelow = solid;
        }
        return null;
    }

    /**
     * Whether the entity moves away from the hull on {@code side} faster than releaseSpeed, measured
     * against the ship point it is at, where that point was a tick ago. A releaseSpeed of 0 never lets go.
     */
    private static boolean releasing(LivingEntity entity, ShipFrame frame, Vec3 side) {
        double limit = PxsConfig.releaseSpeed();
        if (limit <= 0.0) return false;
        Vec3 at = entity.position();
        Vec3 shipMoved = at.subtract(frame.subLevel().lastPose().transformPosition(frame.toLocal(at)));
        return -entity.getDeltaMovement().subtract(shipMoved).dot(side) > limit;
    }

    /**
     * The bar over the head: a small box just over it (a quarter of the width each side, 0.35 high)
     * meets the ship, and the block there is a bar, whose run is reported along the world axis it lies on.
     */
    @Nullable
    public static HangDown.BarAxis getHangableBars(LivingEntity entity, ShipFrame frame) {
        AABB body = entity.getBoundingBox();
        AABB overHead = slice(body, entity.getBbWidth() * 0.5, body.maxY, body.maxY + 0.35);
        if (!ShipCollision.hits(frame, overHead)) return null;
        BlockPos pos = ShipGeometry.localBlockPos(frame, overHead.getCenter());
        Level level = frame.level();
        Vec3 run = barRun(level.getBlockState(pos).getCollisionShape(level, pos).toAabbs());
        Vec3 inWorld = run == null ? null : frame.wallDirToGlobal(run);
        if (inWorld == null) return null;
        return Math.abs(inWorld.x()) >= Math.abs(inWorld.z()) ? HangDown.BarAxis.X : HangDown.BarAxis.Z;
    }

    /** The ship axis a bar runs along: its boxes span the block along X or Z and are thin across. */
    @Nullable
    private static Vec3 barRun(List<AABB> pieces) {
        for (AABB piece : pieces) {
            if (piece.getYsize() > 0.5) return null;
            if (piece.getXsize() > 0.99 && piece.getZsize() <= 0.5) return new Vec3(1.0, 0.0, 0.0);
            if (piece.getZsize() > 0.99 && piece.getXsize() <= 0.5) return new Vec3(0.0, 0.0, 1.0);
        }
        return null;
    }

    // ---- heights --------------------------------------------------------------------

    /**
     * The height of the ship wall beside the body, scanned up in steps of a eighteenth of the height.
     * With no ship wall, the largest double, so the mixin keeps ParCool's value.
     */
    public static double getWallHeight(LivingEntity entity, ShipFrame frame) {
        Vec3 wall = getWall(entity, entity.getBbWidth() * 0.5, frame);
        double height = entity.getBbHeight();
        return wall == null ? Double.MAX_VALUE : getWallHeight(entity, wall, height, height / HEIGHT_STEPS, frame);
    }

    /**
     * Scans up toward {@code direction} in steps of {@code accuracy}: the height of the first free step
     * above a blocked one, {@code maxHeight} when none frees, and the largest double when none is blocked.
     */
    public static double getWallHeight(LivingEntity entity, Vec3 direction, double maxHeight, double accuracy,
                                       ShipFrame frame) {
        AABB body = entity.getBoundingBox();
        double reach = entity.getBbWidth() * 0.5;
        Vec3 toward = direction.normalize();
        ShipContact contact = ShipContact.around(frame,
            body.expandTowards(0.0, maxHeight - body.getYsize(), 0.0).inflate(reach));
        boolean seen = false;
        boolean blockedBelow = false;
        for (int i = 0; i * accuracy < maxHeight; i++) {
            double y = body.minY + i * accuracy;
            boolean blocked = contact.hits(new AABB(body.minX, y, body.minZ, body.maxX, y + accuracy, body.maxZ),
                toward, reach);
            if (blockedBelow && !blocked) return i * accuracy;
            blockedBelow = blocked;
            seen |= blocked;
        }
        return seen ? maxHeight : Double.MAX_VALUE;
    }

    // ---- room -----------------------------------------------------------------------

    /** Whether the ship leaves free a wide box: two widths each side, from 9 below the feet to 1.5 heights up. */
    public static boolean existsSpaceBelow(LivingEntity entity, ShipFrame frame) {
        AABB body = entity.getBoundingBox();
        AABB room = slice(body, entity.getBbWidth() * 4.0, body.minY - 9.0, body.minY + body.getYsize() * 1.5);
        return !ShipCollision.hits(frame, room);
    }

    /** Whether the ship leaves free the path ahead along the look direction and the drop below its end. */
    public static boolean existsDivableSpace(LivingEntity entity, ShipFrame frame) {
        Vec3 look = ShipFrame.flattenToHorizontal(entity.getLookAngle());
        if (look == null) return true;
        AABB body = entity.getBoundingBox();
        Vec3 ahead = look.scale(entity.getBbWidth() * DIVE_AHEAD);
        AABB path = body.expandTowards(ahead.x(), 0.0, ahead.z());
        AABB drop = body.move(ahead.x(), 0.0, ahead.z()).expandTowards(0.0, -body.getYsize() * DIVE_DROP, 0.0);
        return !ShipCollision.hits(frame, path) && !ShipCollision.hits(frame, drop);
    }

    // ---- shared ---------------------------------------------------------------------

    /** The ship's local ±X and ±Z as flat world directions; one that stands vertical is left out. */
    private static Vec3[] sides(ShipFrame frame) {
        List<Vec3> sides = new ArrayList<>();
        for (Vec3 local : new Vec3[] {new Vec3(1, 0, 0), new Vec3(-1, 0, 0), new Vec3(0, 0, 1), new Vec3(0, 0, -1)}) {
            Vec3 side = frame.wallDirToGlobal(local);
            if (side != null) sides.add(side);
        }
        return sides.toArray(new Vec3[0]);
    }

    /** Of the ship's sides that {@code counts}, the one nearest the entity's look; null when none does. */
    @Nullable
    private static Vec3 nearestSide(LivingEntity entity, ShipFrame frame, Predicate<Vec3> counts) {
        List<Vec3> found = new ArrayList<>();
        for (Vec3 side : sides(frame)) {
            if (counts.test(side)) found.add(side);
        }
        return ShipWall.nearest(found.toArray(new Vec3[0]), entity.getLookAngle());
    }

    /** A box {@code width} wide, centred on the body, from {@code fromY} to {@code toY}. */
    private static AABB slice(AABB body, double width, double fromY, double toY) {
        Vec3 c = body.getCenter();
        double half = width * 0.5;
        return new AABB(c.x() - half, fromY, c.z() - half, c.x() + half, toY, c.z() + half);
    }
}
