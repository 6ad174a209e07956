// Stand-in for Minecraft's LivingEntity (the game is not served by any registry).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level, double width, double height, double eyeHeight) {
        super(level, width, height, eyeHeight);
    }
}
