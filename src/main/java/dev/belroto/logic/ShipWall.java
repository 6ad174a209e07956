package dev.belroto.logic;

import dev.belroto.ship.ShipCollision;
import dev.belroto.ship.ShipFrame;
import dev.belroto.ship.ShipGeometry;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The solid ship faces a body is pressed against, and helpers for moving along them.
 *
 * <p>Each face is probed in the ship's own frame, where the block grid is axis-aligned, and
 * reported as a flat world direction.
 */
public final class ShipWall {

    /** Two faces per ship axis. */
    private static final int MAX_FACES = 6;

    private ShipWall() {}

    /**
     * The solid ship faces the body touches or is within {@code reach} of — unit flat vectors,
     * possibly several, possibly opposing. Empty when nothing is there.
     *
     * <p>One query per face in the ship frame, rather than one world box around the whole body.
     *
     * @param reach how far past the body surface a wall is still felt, world units
     */
    public static Vec3[] facing(Level level, ShipFrame frame, AABB worldBody, double reach) {
        AABB inShip = ShipCollision.toShipBounds(worldBody, frame.pose());
        double reachLocal = frame.toLocalLength(reach);
        // The contact skin is converted to ship length because the slabs are built in ship space.
        double skinLocal = frame.toLocalLength(ShipCollision.contactSkin());

        // How much the ship-space bounds exceed the body's real extent along each ship axis, so the
        // probe slabs can be trimmed back to the body.
        double[] excess = enclosingExcess(frame, worldBody, inShip);

        Vec3[] found = new Vec3[MAX_FACES];
        int count = 0;
        // At most two faces per axis, so the array of six can never overflow.
        for (int axis = 0; axis < 3 && count < found.length; axis++) {
            for (int sign = -1; sign <= 1; sign += 2) {
                Vec3 local = new Vec3(axis == 0 ? sign : 0, axis == 1 ? sign : 0, axis == 2 ? sign : 0);
                Vec3 towards = ShipFrame.flattenToHorizontal(frame.dirToGlobal(local));
                // An axis whose world direction flattens to null is skipped, so that face is never
                // reported.
                if (towards == null) continue;

                // A face counts only if something solid lies in the thin slab just beyond it.
                if (solidIn(level, slab(inShip, axis, sign, reachLocal, skinLocal, excess))) {
                    found[count++] = towards;
                }
            }
        }

        // Trimmed to the count so callers never see null entries.
        Vec3[] exact = new Vec3[count];
        System.arraycopy(found, 0, exact, 0, count);
        return exact;
    }

    /**
     * The part of the ship-space half-extents not covered by the body, per ship axis (see {@link #facing}).
     * Zero when the ship axes line up with the world axes.
     */
    private static double[] enclosingExcess(ShipFrame frame, AABB worldBody, AABB inShip) {
        // Example, with toLocalLength leaving lengths unchanged: a ship turned 45° about Y and a
        // body 0.6 × 1.8 × 0.6. The ship-space half-width is about 0.424. World X needs
        // 0.424·0.707·2 = 0.6 against a half of 0.3, so scale is 0.5 and the X and Z excess is
        // 0.212.
        double[] half = {
            frame.toLocalLength(worldBody.getXsize() * 0.5),
            frame.toLocalLength(worldBody.getYsize() * 0.5),
            frame.toLocalLength(worldBody.getZsize() * 0.5),
        };
        double[] enclosing = {
            inShip.getXsize() * 0.5, inShip.getYsize() * 0.5, inShip.getZsize() * 0.5,
        };

        // Each world axis expressed in ship coordinates.
        Vec3[] world = {
            ShipCollision.unit(frame.dirToLocal(new Vec3(1, 0, 0))),
            ShipCollision.unit(frame.dirToLocal(new Vec3(0, 1, 0))),
            ShipCollision.unit(frame.dirToLocal(new Vec3(0, 0, 1))),
        };

        // Scale the enclosing box down uniformly until it fits the body's half-extent on every
        // world axis. When the axes line up, the scale stays one.
        double scale = 1.0;
        for (int axis = 0; axis < 3; axis++) {
            double needed = enclosing[0] * Math.abs(world[axis].x())
                + enclosing[1] * Math.abs(world[axis].y())
                + enclosing[2] * Math.abs(world[axis].z());
            // Skipped when the projection is near zero, to avoid dividing by zero.
            if (needed > 1.0e-9) {
                scale = Math.min(scale, half[axis] / needed);
            }
        }

        // Scale never exceeds one, so the excess is never negative. One uniform scale trims every
        // axis, Y included.
        return new double[] {
            enclosing[0] * (1.0 - scale),
            enclosing[1] * (1.0 - scale),
            enclosing[2] * (1.0 - scale),
        };
    }

    /** A slab just beyond one face, trimmed on the other axes by the excess plus the skin. */
    private static AABB slab(AABB box, int axis, int sign, double reach, double skin, double[] eaten) {
        // The slab's own axis is not trimmed here; reach sets its thickness below.
        double x = axis == 0 ? 0 : trim(box.getXsize(), eaten[0] + skin);
        double y = axis == 1 ? 0 : trim(box.getYsize(), eaten[1] + skin);
        double z = axis == 2 ? 0 : trim(box.getZsize(), eaten[2] + skin);
        AABB pulled = box.deflate(x, y, z);

        return switch (axis) {
            case 0 -> sign > 0
                ? new AABB(box.maxX, pulled.minY, pulled.minZ, box.maxX + reach, pulled.maxY, pulled.maxZ)
                : new AABB(box.minX - reach, pulled.minY, pulled.minZ, box.minX, pulled.maxY, pulled.maxZ);
            case 1 -> sign > 0
                ? new AABB(pulled.minX, box.maxY, pulled.minZ, pulled.maxX, box.maxY + reach, pulled.maxZ)
                : new AABB(pulled.minX, box.minY - reach, pulled.minZ, pulled.maxX, box.minY, pulled.maxZ);
            default -> sign > 0
                ? new AABB(pulled.minX, pulled.minY, box.maxZ, pulled.maxX, pulled.maxY, box.maxZ + reach)
                : new AABB(pulled.minX, pulled.minY, box.minZ - reach, pulled.maxX, pulled.maxY, box.minZ);
        };
    }

    /** The trim, capped just below 40% of the span so the slab never vanishes. */
    private static double trim(double span, double cut) {
        // At most 40% is cut from each side, so at least 20% of the span remains. Example: a 0.6
        // span keeps at least 0.12.
        return Math.min(cut, Math.max(0.0, span * 0.4 - 1.0e-6));
    }

    /**
     * Whether anything solid is in the plot box. An unloaded plot counts as open.
     */
    private static boolean solidIn(Level level, AABB plotBox) {
        // Nothing is reported from an unloaded area, so no wall is felt there.
        if (!ShipGeometry.isLoaded(level, plotBox)) return false;
        for (VoxelShape shape : level.getBlockCollisions(null, plotBox)) {
            if (!shape.isEmpty()) return true;
        }
        return false;
    }

    /** {@code drift} with its component along every face removed. */
    public static Vec3 acrossFaces(Vec3 drift, Vec3[] faces) {
        Vec3 left = drift;
        for (Vec3 face : faces) {
            // Faces are taken as unit vectors. Each pass removes the current remainder's part
            // along one face. Example: (1, 0, 0.5) against (1, 0, 0) leaves (0, 0, 0.5).
            left = left.subtract(face.scale(left.dot(face)));
        }
        return left;
    }

    /** The face best aligned with {@code hint}, or null when there are none. */
    @Nullable
    public static Vec3 nearest(Vec3[] faces, Vec3 hint) {
        Vec3 best = null;
        double closest = 0;
        for (Vec3 face : faces) {
            double alignment = face.dot(hint);
            // The first face is always taken, even when it points away from the hint. Null comes
            // back only for an empty array.
            if (best == null || alignment > closest) {
                best = face;
                closest = alignment;
            }
        }
        return best;
    }
}
