// Stand-in for Minecraft's Rotation (the game is not served by any registry): quarter turns clockwise.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction direction) {
        Direction turned = direction;
        for (int i = 0; i < ordinal(); i++) turned = turned.getClockWise();
        return turned;
    }
}
