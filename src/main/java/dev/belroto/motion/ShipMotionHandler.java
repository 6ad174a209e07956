/*
 * On each ParCool 3 post-tick action event, sorts running actions into gripping or on-wall and
 * ignores all others. A classified action notes the player in ShipAttachment. Then, for the local
 * player only, it calls ShipCarry.follow with the carry setting for that category and no wall
 * push.
 */
package dev.belroto.motion;

import com.alrex.parcool.api.unstable.action.ParCoolActionEvent;
import com.alrex.parcool.common.action.Action;
import com.alrex.parcool.common.action.impl.ClimbUp;
import com.alrex.parcool.common.action.impl.ClingToCliff;
import com.alrex.parcool.common.action.impl.HangDown;
import com.alrex.parcool.common.action.impl.HorizontalWallRun;
import com.alrex.parcool.common.action.impl.VerticalWallRun;
import com.alrex.parcool.common.action.impl.WallSlide;

import dev.belroto.PxsConfig;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Carries players with the ship on the ParCool 3 action events. The ParCool 4 counterpart is
 * {@link ShipMotionHandlerV4}.
 */
public final class ShipMotionHandler {

    private ShipMotionHandler() {
    }

    private enum Attachment { GRIPPING, ON_WALL }

    @SubscribeEvent
    public static void onActionTick(final ParCoolActionEvent.Tick.Post event) {
        final Action action = event.getAction();
        if (!action.isDoing()) return;
        final Attachment attachment = classify(action);
        if (attachment == null) return;

        final Player player = event.getPlayer();
        // Noted before the local-player check, so other players' attachment is recorded too on a
        // client.
        ShipAttachment.note(player);
        if (!player.isLocalPlayer()) return;
        final boolean carry = attachment == Attachment.GRIPPING ? PxsConfig.carryWhileAttached()
                : PxsConfig.carryWhileOnWall();
        // A press of 0.0 skips the push out of ship walls, so the perAxis flag has no effect here.
        ShipCarry.follow(player, carry, 0.0, false);
    }

    @Nullable
    private static Attachment classify(final Action action) {
        if (action instanceof ClingToCliff || action instanceof HangDown || action instanceof ClimbUp) {
            return Attachment.GRIPPING;
        }
        if (action instanceof WallSlide || action instanceof HorizontalWallRun
                || action instanceof VerticalWallRun) {
            return Attachment.ON_WALL;
        }
        return null;
    }
}
