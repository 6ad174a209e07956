// Stand-in for the Sable companion's SubLevelAccess (Sable is not served by any registry): one sub-level.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.UUID;

public interface SubLevelAccess {
    /** The pose this tick. */
    Pose3dc logicalPose();

    /** The pose a tick ago. */
    Pose3dc lastPose();

    /** The sub-level's bounds in the world. */
    BoundingBox3dc boundingBox();

    UUID getUniqueId();
}
