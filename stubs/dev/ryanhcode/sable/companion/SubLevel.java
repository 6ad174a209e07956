// Stand-in for a Sable sub-level (the physics host is not rebuilt): blocks in a plot of the level, a pose the
// host sets each tick, and the pose it replaced.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SubLevel implements SubLevelAccess {
    private final UUID id = UUID.randomUUID();
    private final AABB plot;
    private Pose3d pose;
    private Pose3d last;

    /** {@code plot}: the box, in plot coordinates, that holds the sub-level's blocks. */
    public SubLevel(AABB plot, Pose3d pose) {
        this.plot = plot;
        this.pose = pose;
        this.last = pose;
    }

    /** Moves the sub-level; the pose it had becomes {@link #lastPose}. */
    public void setPose(Pose3d next) {
        last = pose;
        pose = next;
    }

    @Override public Pose3dc logicalPose() { return pose; }

    @Override public Pose3dc lastPose() { return last; }

    @Override public UUID getUniqueId() { return id; }

    /** The plot box's eight corners through the pose, enclosed. */
    @Override
    public BoundingBox3dc boundingBox() {
        AABB world = null;
        for (int i = 0; i < 8; i++) {
            Vec3 corner = pose.transformPosition(new Vec3((i & 1) == 0 ? plot.minX : plot.maxX,
                    (i & 2) == 0 ? plot.minY : plot.maxY, (i & 4) == 0 ? plot.minZ : plot.maxZ));
            AABB point = new AABB(corner, corner);
            world = world == null ? point : new AABB(Math.min(world.minX, point.minX), Math.min(world.minY, point.minY),
                    Math.min(world.minZ, point.minZ), Math.max(world.maxX, point.maxX), Math.max(world.maxY, point.maxY),
                    Math.max(world.maxZ, point.maxZ));
        }
        return new BoundingBox3d(world);
    }
}
