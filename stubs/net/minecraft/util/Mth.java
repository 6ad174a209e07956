// Stand-in for Minecraft's Mth (the game is not served by any registry).
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int floor(double value) { return (int) Math.floor(value); }
}
