package dev.belroto.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.belroto.BelroTo;
import dev.belroto.PxsConfig;
import dev.belroto.motion.ShipAttachment;
import dev.belroto.ship.ShipCollision;
import dev.belroto.ship.ShipFrame;
import dev.belroto.ship.ShipTilt;
import dev.belroto.ship.Ships;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Quaternionf;

/**
 * Renders a player standing on a tilted or turned ship aligned with it.
 *
 * <p>The rotation is only applied while the player is engaged with a ship and touching it; in
 * every other case the player renders as before.
 */
@EventBusSubscriber(modid = BelroTo.MOD_ID, value = Dist.CLIENT)
public final class ShipPlayerPose {

    /** How level counts as level. Past this, no tilt is applied. */
    private static final double LEVEL_ENOUGH = 0.99996;

    /**
     * The bounding box grows by 0.35 on every side for the contact test. A player up to that far
     * from ship blocks still counts as touching.
     */
    private static final double CONTACT = 0.35;

    /** True between a push in the pre event and the pop in the post event. */
    private static boolean pushed;

    private ShipPlayerPose() {
    }

    /**
     * Pre runs at LOWEST and Post at HIGHEST. This push is then the innermost one and is popped
     * first, keeping other listeners' push/pop pairs nested around it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforePlayer(RenderPlayerEvent.Pre event) {
        // Reset before anything can return early: a stale pop with no push would tear the stack.
        pushed = false;
        if (!PxsConfig.enabled() || !PxsConfig.alignToShip()) return;

        try {
            Quaternionf turn = uprightWith(event.getEntity());
            if (turn == null) return;

            PoseStack pose = event.getPoseStack();
            pose.pushPose();
            pose.mulPose(turn);
            pushed = true;
        } catch (Throwable ignored) {
            // Never let a tilt-lookup error break a player's render.
            pushed = false;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void afterPlayer(RenderPlayerEvent.Post event) {
        // Pop only what this listener pushed. An unpaired pop unbalances the PoseStack.
        if (!pushed) return;
        pushed = false;

        event.getPoseStack().popPose();
    }

    /** The rotation for {@code player}, or null when none is needed. */
    private static Quaternionf uprightWith(Player player) {
        if (!ShipAttachment.engaged(player)) return null;

        ShipFrame frame = Ships.frameFor(player);
        if (frame == null) return null;

        Level level = player.level();
        if (!ShipCollision.hits(level, player.getBoundingBox().inflate(CONTACT))) return null;

        Quaternionf turn = new Quaternionf();
        boolean turned = false;

        Vec3 up = ShipTilt.skyward(frame);
        if (up == null) return null;

        // Clamped because acos returns NaN outside [-1, 1].
        double along = Math.max(-1.0, Math.min(1.0, up.y()));
        // 0.99996 is a tilt of about 0.0089 rad (roughly half a degree).
        if (along < LEVEL_ENOUGH) {
            // (ax, 0, az) is world up crossed with up. Rotating world up about it by acos(up.y)
            // lands on up.
            double ax = up.z();
            double az = -up.x();
            double axis = Math.sqrt(ax * ax + az * az);
            // A near-zero axis means up points straight up or down, and no rotation axis is
            // defined.
            if (axis > 1e-6) {
                turn.rotateAxis((float) Math.acos(along), (float) (ax / axis), 0.0F, (float) (az / axis));
                turned = true;
            }
        }

        // Follow the ship's heading, except for the part that is a whole quarter turn.
        Vec3 forward = ShipFrame.flattenToHorizontal(frame.dirToGlobal(new Vec3(0, 0, 1)));
        if (forward != null) {
            double theta = Math.atan2(forward.x(), forward.z());
            double quarter = Math.PI / 2;
            // Residual stays within ±45°. Example: 100° gives 100 − 90 = 10°, and 140° gives 140 −
            // 180 = −40°.
            double residual = theta - Math.round(theta / quarter) * quarter;
            if (Math.abs(residual) > 1e-3) {
                turn.rotateY((float) residual);
                turned = true;
            }
        }

        return turned ? turn : null;
    }
}
