package dev.belroto.motion;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Remembers, per client-side player, the game time at which a parkour manoeuvre that holds onto
 * something was last seen.
 */
public final class ShipAttachment {

    /** Ticks a noted manoeuvre stays in effect. */
    private static final long ENGAGED_FOR_TICKS = 4;

    private ShipAttachment() {
    }

    /**
     * Weak keys let a player that is no longer referenced elsewhere drop out without explicit
     * removal.
     */
    private static final Map<Player, Long> ENGAGED = new WeakHashMap<>();

    /** Flags the player as attached right now. Only client-side players are recorded. */
    public static void note(final Player player) {
        if (player == null || player.level() == null || !player.level().isClientSide()) return;
        ENGAGED.put(player, player.level().getGameTime());
    }

    /** Whether the player was noted as attached within the last few ticks. Always false on a server, nothing is noted there. */
    public static boolean engaged(final Player player) {
        if (player == null || player.level() == null) return false;
        final Long at = ENGAGED.get(player);
        // Noted at game time 100 means engaged through 104 and false from 105.
        return at != null && player.level().getGameTime() - at <= ENGAGED_FOR_TICKS;
    }
}
