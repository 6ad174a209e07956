// Stand-in for Minecraft's Block (the game is not served by any registry): a named block and its collision
// boxes, in block-local coordinates as they stand when the block faces north.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Block {
    public static final Block AIR = new Block("air", List.of());
    public static final Block STONE = new Block("stone", List.of(new AABB(0, 0, 0, 1, 1, 1)));
    /** A bar running east-west through the middle of its block while it faces north. */
    public static final Block BAR = new Block("bar", List.of(new AABB(0, 0.4375, 0.4375, 1, 0.5625, 0.5625)));

    private final String name;
    private final List<AABB> boxes;

    public Block(String name, List<AABB> boxes) {
        this.name = name;
        this.boxes = boxes;
    }

    public List<AABB> boxes() { return boxes; }

    public BlockState defaultBlockState() { return new BlockState(this, Direction.NORTH); }

    @Override
    public String toString() { return "Block{" + name + "}"; }
}
