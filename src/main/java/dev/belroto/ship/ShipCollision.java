package dev.belroto.ship;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** World-AABB → ship-local OBB: block collision shapes of <em>every</em> intersecting sub-level. */
public final class ShipCollision {

    /** Margin inset off the ship's contact faces. */
    private static final double CONTACT_SKIN = 0.08;

    private ShipCollision() {}

    /**
     * Tests only this frame's ship, at the pose the frame holds; other sub-levels are not
     * consulted.
     */
    public static boolean hits(final ShipFrame frame, final AABB worldBox) {
        return hitsAtPose(frame.level(), worldBox, frame.pose());
    }

    public static boolean hits(final Level level, final AABB worldBox) {
        // Search a slightly larger region so a ship whose corner grazes the box is still considered.
        final BoundingBox3d pick = new BoundingBox3d(worldBox.inflate(1.0D));
        // Returns on the first sub-level that hits, so iteration order does not change the result.
        for (final SubLevelAccess subLevel : SableCompanion.INSTANCE.getAllIntersecting(level, pick)) {
            final Pose3dc pose;
            try {
                // Skip a sub-level whose pose can no longer be read (mid-teardown).
                pose = subLevel.logicalPose();
            } catch (final RuntimeException torndown) {
                continue;
            }
            if (hitsAtPose(level, worldBox, pose)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the part of {@code box} poking out of {@code body} is tested as an obstacle; the part
     * inside {@code body} is the body's own clearance. Without an overlapping body the whole box is
     * tested.
     */
    public static boolean hitsOutside(final Level level, final AABB box, final AABB body) {
        if (body == null || !box.intersects(body)) return hits(level, box);
        // Split the protruding part into up to six slabs, one per side of the body, and test each.
        if (box.minX < body.minX && hits(level, slab(box, box.minX, Math.min(box.maxX, body.minX), 0))) return true;
        if (box.maxX > body.maxX && hits(level, slab(box, Math.max(box.minX, body.maxX), box.maxX, 0))) return true;
        if (box.minY < body.minY && hits(level, slab(box, box.minY, Math.min(box.maxY, body.minY), 1))) return true;
        if (box.maxY > body.maxY && hits(level, slab(box, Math.max(box.minY, body.maxY), box.maxY, 1))) return true;
        if (box.minZ < body.minZ && hits(level, slab(box, box.minZ, Math.min(box.maxZ, body.minZ), 2))) return true;
        // Each slab stops at the body's face, so one axis can yield two slabs: box X [-1,3]
        // against body X [0,2] tests [-1,0] and [2,3].
        return box.maxZ > body.maxZ && hits(level, slab(box, Math.max(box.minZ, body.maxZ), box.maxZ, 2));
    }

    public static double contactSkin() {
        return CONTACT_SKIN;
    }

    /** {@code box} cut to the piece occupying {@code axis} in [{@code from}, {@code to}], inset off the shell. */
    private static AABB slab(final AABB box, final double from, final double to, final int axis) {
        // Inset only the cross-section, and only on spans wide enough to keep a real volume.
        final double sx = axis == 0 ? 0.0D : shrink(box.maxX - box.minX);
        final double sy = axis == 1 ? 0.0D : shrink(box.maxY - box.minY);
        final double sz = axis == 2 ? 0.0D : shrink(box.maxZ - box.minZ);
        final AABB full = axis == 0 ? new AABB(from, box.minY, box.minZ, to, box.maxY, box.maxZ)
                : axis == 1 ? new AABB(box.minX, from, box.minZ, box.maxX, to, box.maxZ)
                : new AABB(box.minX, box.minY, from, box.maxX, box.maxY, to);
        // A slab with no inset cross-section is returned whole.
        return sx == 0.0D && sy == 0.0D && sz == 0.0D ? full : full.deflate(sx, sy, sz);
    }

    private static double shrink(final double span) {
        // Spans of 0.2 or less stay whole: an inset of 0.08 per side would leave 0.04 or less.
        return span <= 0.2D ? 0.0D : CONTACT_SKIN;
    }

    private static boolean hitsAtPose(final Level level, final AABB worldBox, final Pose3dc pose) {
        final AABB search = toShipBounds(worldBox, pose);
        // Unloaded shipyard region: treat as free.
        if (!ShipGeometry.isLoaded(level, search)) return false;

        final Vec3 bc = worldBox.getCenter();
        final double bhx = worldBox.getXsize() * 0.5D;
        final double bhy = worldBox.getYsize() * 0.5D;
        final double bhz = worldBox.getZsize() * 0.5D;
        // Unit ship axes in world space. The scale goes into the half-extents instead, because the
        // SAT projections assume unit axes.
        final Vec3 bAx = unit(pose.transformNormal(new Vec3(1, 0, 0)));
        final Vec3 bAy = unit(pose.transformNormal(new Vec3(0, 1, 0)));
        final Vec3 bAz = unit(pose.transformNormal(new Vec3(0, 0, 1)));
        final double scale = scaleOf(pose);

        // The search box is in shipyard space, so these shapes and pieces are shipyard-local.
        for (final VoxelShape shape : level.getBlockCollisions(null, search)) {
            if (shape.isEmpty()) continue;
            for (final AABB piece : shape.toAabbs()) {
                // Only the centre goes through the full pose. Rotation is carried by bAx..bAz and
                // size by scale.
                final Vec3 wc = pose.transformPosition(piece.getCenter());
                if (overlaps(bc, bhx, bhy, bhz, wc,
                        piece.getXsize() * 0.5D * scale,
                        piece.getYsize() * 0.5D * scale,
                        piece.getZsize() * 0.5D * scale,
                        bAx, bAy, bAz)) return true;
            }
        }
        return false;
    }

    // ─── Geometry helpers (also used by ShipContact) ─────────────────────────────────────────────

    /** Conservative AABB (shipyard space) enclosing {@code worldBox} after rotation. */
    public static AABB toShipBounds(final AABB worldBox, final Pose3dc pose) {
        // Extreme starting values let the first corner set both bounds.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        // Bits 0, 1 and 2 of i pick min or max on X, Y and Z, so all 8 corners are visited: i=5
        // (101) gives (maxX, minY, maxZ).
        for (int i = 0; i < 8; i++) {
            final Vec3 c = pose.transformPositionInverse(new Vec3(
                    (i & 1) == 0 ? worldBox.minX : worldBox.maxX,
                    (i & 2) == 0 ? worldBox.minY : worldBox.maxY,
                    (i & 4) == 0 ? worldBox.minZ : worldBox.maxZ));
            minX = Math.min(minX, c.x());
            minY = Math.min(minY, c.y());
            minZ = Math.min(minZ, c.z());
            maxX = Math.max(maxX, c.x());
            maxY = Math.max(maxY, c.y());
            maxZ = Math.max(maxZ, c.z());
        }
        // Encloses the rotated corners, so it can be wider than the box: a 1-wide box turned 45°
        // about Y spans about 1.41 on X and Z.
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** SAT for two OBBs: axis-aligned "A" plus ship-local "B". */
    static boolean overlaps(final Vec3 ac, final double ahx, final double ahy, final double ahz,
                            final Vec3 bc, final double bhx, final double bhy, final double bhz,
                            final Vec3 bAx, final Vec3 bAy, final Vec3 bAz) {
        final Vec3 d = bc.subtract(ac);
        final Vec3[] A = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};
        final Vec3[] B = {bAx, bAy, bAz};

        // Fifteen candidate axes: 3 faces of A, 3 of B and 9 edge crosses. Any one separating axis
        // means no overlap.
        for (final Vec3 axis : A) {
            if (separated(axis, d, ahx, ahy, ahz, bhx, bhy, bhz, A, B)) return false;
        }
        for (final Vec3 axis : B) {
            if (separated(axis, d, ahx, ahy, ahz, bhx, bhy, bhz, A, B)) return false;
        }
        for (final Vec3 a : A) {
            for (final Vec3 b : B) {
                final Vec3 axis = a.cross(b);
                // Parallel edges give a near-zero cross. A zero axis would project everything to
                // 0, and 0 > ra+rb-1e-7 would report a false separation.
                if (axis.lengthSqr() < 1.0E-8D) continue;
                if (separated(axis, d, ahx, ahy, ahz, bhx, bhy, bhz, A, B)) return false;
            }
        }
        return true;
    }

    private static boolean separated(final Vec3 axis, final Vec3 d,
                                     final double ahx, final double ahy, final double ahz,
                                     final double bhx, final double bhy, final double bhz,
                                     final Vec3[] a, final Vec3[] b) {
        // The axis need not be unit length: distance and both radii scale by the same |axis|.
        final double ra = ahx * Math.abs(axis.dot(a[0])) + ahy * Math.abs(axis.dot(a[1])) + ahz * Math.abs(axis.dot(a[2]));
        final double rb = bhx * Math.abs(axis.dot(b[0])) + bhy * Math.abs(axis.dot(b[1])) + bhz * Math.abs(axis.dot(b[2]));
        // The -1e-7 makes exactly touching faces count as separated, so flush contact is not a
        // hit.
        return Math.abs(axis.dot(d)) > ra + rb - 1.0E-7D;
    }

    public static Vec3 unit(final Vec3 v) {
        final double len = v.length();
        // A degenerate vector falls back to +Y, so callers always get a unit vector.
        return len < 1.0E-9D ? new Vec3(0, 1, 0) : v.scale(1.0D / len);
    }

    /** Uniform ship scale from a pose; 1.0 on degenerate input. */
    static double scaleOf(final Pose3dc pose) {
        // Only x is read; the scale is taken as uniform. Zero, negative or tiny values fall back
        // to 1.
        final double s = pose.scale().x();
        return s > 1.0E-6D ? s : 1.0D;
    }
}
