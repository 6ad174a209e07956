/*
 * Builds a snapshot of one ship's solid blocks near a world region and tests world boxes against
 * them. around maps the region into shipyard space, reads the block collision pieces there, and
 * stores each as a world-space box that shares the ship's three rotated axes. hits first checks
 * each piece's enclosing AABB, then runs ShipCollision.overlaps. The snapshot is fixed at
 * construction, so later pose or block changes are not seen until around is called again.
 */
package dev.belroto.ship;

import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Rotated SAT obstacle set around a world-space region of one ship. Each solid's enclosing AABB is a
 * cheap pre-filter; the exact SAT runs on survivors.
 */
public final class ShipContact {

    /**
     * Centre is in world space and half-extents are already multiplied by the ship scale, so hits
     * needs no pose.
     */
    private record Solid(Vec3 centre, double hx, double hy, double hz, AABB enclosing) {}

    private final List<Solid> solids;
    private final Vec3 axisX;
    private final Vec3 axisY;
    private final Vec3 axisZ;

    private ShipContact(final List<Solid> solids, final Vec3 axisX, final Vec3 axisY, final Vec3 axisZ) {
        this.solids = solids;
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
    }

    /**
     * Shared result for unloaded or empty regions; its axes are never read, because hits returns
     * before using them.
     */
    private static final ShipContact EMPTY = new ShipContact(
            List.of(), new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1));

    /** Collects every ship solid that could touch {@code worldRegion}. */
    public static ShipContact around(final ShipFrame frame, final AABB worldRegion) {
        final Level level = frame.level();
        final Pose3dc pose = frame.pose();
        final AABB search = ShipCollision.toShipBounds(worldRegion, pose);
        // ShipGeometry.isLoaded checks only the block at the centre of search.
        if (!ShipGeometry.isLoaded(level, search)) return EMPTY; // unloaded = free

        final Vec3 axisX = ShipCollision.unit(pose.transformNormal(new Vec3(1, 0, 0)));
        final Vec3 axisY = ShipCollision.unit(pose.transformNormal(new Vec3(0, 1, 0)));
        final Vec3 axisZ = ShipCollision.unit(pose.transformNormal(new Vec3(0, 0, 1)));
        final double scale = ShipCollision.scaleOf(pose);

        final List<Solid> solids = new ArrayList<>();
        for (final VoxelShape shape : level.getBlockCollisions(null, search)) {
            if (shape.isEmpty()) continue;
            for (final AABB piece : shape.toAabbs()) {
                final Vec3 c = pose.transformPosition(piece.getCenter());
                final double hx = piece.getXsize() * 0.5D * scale;
                final double hy = piece.getYsize() * 0.5D * scale;
                final double hz = piece.getZsize() * 0.5D * scale;
                solids.add(new Solid(c, hx, hy, hz, enclose(c, hx, hy, hz, axisX, axisY, axisZ)));
            }
        }
        // Returning the shared EMPTY instance means an empty result allocates nothing per call.
        return solids.isEmpty() ? EMPTY : new ShipContact(solids, axisX, axisY, axisZ);
    }

    public boolean isEmpty() {
        return solids.isEmpty();
    }

    public boolean hits(final AABB worldBox) {
        if (solids.isEmpty()) return false;
        final Vec3 bc = worldBox.getCenter();
        final double bhx = worldBox.getXsize() * 0.5D;
        final double bhy = worldBox.getYsize() * 0.5D;
        final double bhz = worldBox.getZsize() * 0.5D;
        for (final Solid s : solids) {
            // Only solids whose world AABB touches the box reach the full axis-separation test.
            if (!s.enclosing().intersects(worldBox)) continue;
            if (ShipCollision.overlaps(bc, bhx, bhy, bhz, s.centre(), s.hx(), s.hy(), s.hz(), axisX, axisY, axisZ)) return true;
        }
        return false;
    }

    /** Sweep variant: {@code worldBox} expanded along {@code dir · reach}. */
    public boolean hits(final AABB worldBox, final Vec3 dir, final double reach) {
        // dir is not normalized, so reach scales its length: dir (0,-1,0) with reach 0.5 lowers
        // minY by 0.5.
        return hits(worldBox.expandTowards(dir.x() * reach, dir.y() * reach, dir.z() * reach));
    }

    /** Tight world AABB of a rotated OBB (worst-case extent per axis); inflated against fp dust. */
    private static AABB enclose(final Vec3 c, final double hx, final double hy, final double hz,
                                final Vec3 ax, final Vec3 ay, final Vec3 az) {
        // Example: a ship yawed 45° with hx=hz=0.5 gives ex = 0.5·0.707 + 0.5·0.707 ≈ 0.707.
        final double ex = hx * Math.abs(ax.x()) + hy * Math.abs(ay.x()) + hz * Math.abs(az.x());
        final double ey = hx * Math.abs(ax.y()) + hy * Math.abs(ay.y()) + hz * Math.abs(az.y());
        final double ez = hx * Math.abs(ax.z()) + hy * Math.abs(ay.z()) + hz * Math.abs(az.z());
        return new AABB(c.x() - ex, c.y() - ey, c.z() - ez, c.x() + ex, c.y() + ey, c.z() + ez).inflate(1.0E-6D);
    }
}
