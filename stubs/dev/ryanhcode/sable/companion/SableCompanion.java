// Stand-in for the Sable companion (the physics host is not rebuilt): the sub-levels of each level, and which
// sub-level tracks an entity, as the host set them.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    private final Map<Level, List<SubLevelAccess>> subLevels = new WeakHashMap<>();
    private final Map<Entity, SubLevelAccess> tracking = new WeakHashMap<>();

    public void add(Level level, SubLevelAccess subLevel) {
        subLevels.computeIfAbsent(level, ignored -> new ArrayList<>()).add(subLevel);
    }

    /** Sable tracks {@code entity} with {@code subLevel}; null ends it. */
    public void track(Entity entity, SubLevelAccess subLevel) { tracking.put(entity, subLevel); }

    /** The sub-levels whose world bounds meet {@code bounds}. */
    public Iterable<SubLevelAccess> getAllIntersecting(Level level, BoundingBox3dc bounds) {
        return subLevels.getOrDefault(level, List.of()).stream()
                .filter(subLevel -> subLevel.boundingBox().intersects(bounds)).toList();
    }

    public SubLevelAccess getTrackingSubLevel(Entity entity) { return tracking.get(entity); }

    /** No entity rides a vehicle here, so this is the tracking sub-level. */
    public SubLevelAccess getTrackingOrVehicleSubLevel(Entity entity) { return tracking.get(entity); }
}
