// Stand-in for the Sable companion's Pose3dc (Sable is not served by any registry): a read-only sub-level pose.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3dc;

public interface Pose3dc {
    Vec3 transformPosition(Vec3 plot);

    Vec3 transformPositionInverse(Vec3 world);

    Vec3 transformNormal(Vec3 plot);

    Vec3 transformNormalInverse(Vec3 world);

    Vector3dc scale();
}
