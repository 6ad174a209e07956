// Stand-in for Minecraft's VoxelShape (the game is not served by any registry): a block's collision boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(box -> box.move(x, y, z)).toList());
    }
}
