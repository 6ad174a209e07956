// Stand-in for the Sable companion's BoundingBox3d (Sable is not served by any registry).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.AABB;

public record BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
        implements BoundingBox3dc {

    public BoundingBox3d(AABB box) {
        this(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
    }
}
