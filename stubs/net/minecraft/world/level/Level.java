// Stand-in for Minecraft's Level (the game is not served by any registry): holds blocks and answers collision
// queries from their boxes. Game time and the client side are set by the host; every chunk is loaded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Level {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    public void setBlockAndUpdate(BlockPos pos, BlockState state) { blocks.put(pos, state); }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Block.AIR.defaultBlockState());
    }

    public boolean isLoaded(BlockPos pos) { return true; }

    /** The shapes, in world coordinates, of every block whose boxes meet {@code box}. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> found = new ArrayList<>();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos).move(x, y, z);
                    if (shape.toAabbs().stream().anyMatch(box::intersects)) found.add(shape);
                }
            }
        }
        return found;
    }

    public boolean noCollision(Entity entity, AABB box) { return !getBlockCollisions(entity, box).iterator().hasNext(); }

    public boolean noCollision(AABB box) { return noCollision(null, box); }
}
