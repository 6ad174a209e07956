// Stand-in for ParCool 4's action event (ParCool is not served by any registry): posted on the game bus each
// tick for each action of a player; the mod reaches it by reflection only.
package com.alrex.parcool.api.action;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class ParCoolActionEvent extends Event {
    private final Player player;
    private final Object action;

    protected ParCoolActionEvent(Player player, Object action) {
        this.player = player;
        this.action = action;
    }

    public Player getPlayer() { return player; }

    public Object getAction() { return action; }

    public abstract static class Tick extends ParCoolActionEvent {
        protected Tick(Player player, Object action) { super(player, action); }

        public static class Post extends Tick {
            public Post(Player player, Object action) { super(player, action); }
        }
    }
}
