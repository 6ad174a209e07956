package dev.belroto.motion;

import dev.belroto.BelroTo;
import dev.belroto.PxsConfig;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Carries players with the ship on the ParCool 4 action events. Every ParCool 4 name is resolved
 * reflectively by string at runtime, so nothing here links against ParCool 4 classes.
 */
public final class ShipMotionHandlerV4 {

    /**
     * Nested classes need the binary name with '$' for Class.forName.
     */
    private static final String EVENT_CLASS = "com.alrex.parcool.api.action.ParCoolActionEvent$Tick$Post";

    private enum Attachment { GRIPPING, ON_WALL }

    /**
     * Engaged actions in neither GRIPPING nor ON_WALL still reach follow with carry false, so they
     * turn with the ship but are never carried.
     */
    private static final Set<String> GRIPPING = Set.of("HangOn");

    /** For actions without {@code isDoing}, how many ticks after starting they still count as running. */
    private static final int MOMENTARY_TICKS = 15;

    private static final Set<String> ON_WALL = Set.of("WallRun", "HorizontalWallRun", "SlideDown");
    /** ParCool 4 action names that mark the player as attached to something. */
    private static final Set<String> ENGAGED = Set.of("HangOn", "HangDown", "ClimbUp", "Castaway",
            "PoleClimb", "Grapple", "WallRun", "HorizontalWallRun", "SlideDown", "VerticalWallRun",
            "WallJump", "ClingToCliff", "WallSlide");

    private ShipMotionHandlerV4() {
    }

    /** Registers the listener if the event exists, warning when it does not so the gap is visible. */
    public static boolean register() {
        try {
            @SuppressWarnings("unchecked") final Class<Event> event = (Class<Event>) Class.forName(EVENT_CLASS);
            final Consumer<Event> listener = ShipMotionHandlerV4::onActionTick;
            // Registered against the type found at runtime; the false means cancelled events are
            // not received.
            NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, event, listener);
            return true;
        } catch (final Throwable missing) {
            BelroTo.LOGGER.warn("ParCool 4 is installed but its action tick event was not where "
                    + "expected ({}), so players will not be carried by a moving ship. Everything else "
                    + "still works.", EVENT_CLASS);
            return false;
        }
    }

    private static void onActionTick(final Object event) {
        try {
            final Object action = invoke(event, "getAction");
            if (action == null) return;
            // Actions are matched by simple class name only.
            final String name = action.getClass().getSimpleName();

            // Running per isDoing, or, where that is missing, started no more than MOMENTARY_TICKS ago.
            final Object doing = invoke(action, "isDoing");
            if (doing != null) {
                // Any isDoing result other than Boolean.TRUE counts as not running.
                if (!Boolean.TRUE.equals(doing)) return;
            } else if (!(invoke(action, "getTickSinceStarted") instanceof Integer since)
                    || since < 0 || since > MOMENTARY_TICKS) {
                return;
            }

            final Object player = invoke(event, "getPlayer");
            if (!(player instanceof Player p)) return;
            if (ENGAGED.contains(name)) ShipAttachment.note(p);
            if (!ENGAGED.contains(name) || !p.isLocalPlayer()) return;

            final Attachment attachment = classify(name);
            final boolean carry = attachment == Attachment.GRIPPING ? PxsConfig.carryWhileAttached()
                    : attachment == Attachment.ON_WALL && PxsConfig.carryWhileOnWall();
            // HangOn pushes 0.2 per axis and HorizontalWallRun pushes 0.0625 by total length.
            // Every other action gets no push.
            final double press = "HangOn".equals(name) ? 0.2 : "HorizontalWallRun".equals(name) ? 0.0625 : 0.0;
            ShipCarry.follow(p, carry, press, "HangOn".equals(name));
        } catch (final Throwable ignored) {
            // Failures are swallowed so the listener keeps running on later events.
        }
    }

    private static Attachment classify(final String actionName) {
        if (GRIPPING.contains(actionName)) return Attachment.GRIPPING;
        if (ON_WALL.contains(actionName)) return Attachment.ON_WALL;
        return null;
    }

    /**
     * Returns null both when the method is missing and when it returns null, and callers cannot
     * tell the two apart.
     */
    private static Object invoke(final Object target, final String method) throws ReflectiveOperationException {
        final Method found = findMethod(target.getClass(), method);
        return found == null ? null : found.invoke(target);
    }

    private static Method findMethod(final Class<?> type, final String name) {
        // Walks superclasses but not interfaces, and only finds methods with no parameters.
        // Non-public methods are found and made accessible.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                final Method declared = current.getDeclaredMethod(name);
                declared.setAccessible(true);
                return declared;
            } catch (final NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
