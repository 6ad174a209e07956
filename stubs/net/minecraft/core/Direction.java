// Stand-in for Minecraft's Direction (the game is not served by any registry): the four horizontal sides.
package net.minecraft.core;

public enum Direction {
    NORTH, EAST, SOUTH, WEST;

    /** The next side clockwise, seen from above. */
    public Direction getClockWise() { return values()[(ordinal() + 1) % 4]; }
}
