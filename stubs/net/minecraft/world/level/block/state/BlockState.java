// Stand-in for Minecraft's BlockState (the game is not served by any registry): a block with a facing that
// rotate() turns, and the collision shape that facing gives.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block getBlock, Direction facing) {

    public boolean isAir() { return getBlock == Block.AIR; }

    public BlockState rotate(Rotation rotation) { return new BlockState(getBlock, rotation.rotate(facing)); }

    /** The block's boxes turned clockwise about the block's centre, a quarter turn per step from north. */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return new VoxelShape(getBlock.boxes().stream().map(box -> {
            AABB turned = box;
            for (int i = 0; i < facing.ordinal(); i++) {
                turned = new AABB(1 - turned.minZ, turned.minY, turned.minX, 1 - turned.maxZ, turned.maxY, turned.maxX);
            }
            return turned;
        }).toList());
    }
}
