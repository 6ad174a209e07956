// Stand-in for ParCool 3's action event (ParCool is not served by any registry): posted on the game bus each
// tick for each action of a player.
package com.alrex.parcool.api.unstable.action;

import com.alrex.parcool.common.action.Action;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class ParCoolActionEvent extends Event {
    private final Player player;
    private final Action action;

    protected ParCoolActionEvent(Player player, Action action) {
        this.player = player;
        this.action = action;
    }

    public Player getPlayer() { return player; }

    public Action getAction() { return action; }

    public abstract static class Tick extends ParCoolActionEvent {
        protected Tick(Player player, Action action) { super(player, action); }

        public static class Post extends Tick {
            public Post(Player player, Action action) { super(player, action); }
        }
    }
}
