// Stand-in for Minecraft's BlockPos (the game is not served by any registry): integer block coordinates.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public BlockPos below() { return new BlockPos(getX, getY - 1, getZ); }
}
