// Stand-in for Minecraft's Player (the game is not served by any registry): 0.6 wide, 1.8 high, eyes at 1.62;
// the host says whether it is the local player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final boolean localPlayer;

    public Player(Level level, boolean localPlayer) {
        super(level, 0.6, 1.8, 1.62);
        this.localPlayer = localPlayer;
    }

    public boolean isLocalPlayer() { return localPlayer; }
}
