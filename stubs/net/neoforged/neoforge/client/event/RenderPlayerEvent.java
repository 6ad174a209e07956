// Stand-in for NeoForge's RenderPlayerEvent (the renderer is not rebuilt): posted around drawing a player.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final PoseStack poseStack;

    protected RenderPlayerEvent(Player player, PoseStack poseStack) {
        this.player = player;
        this.poseStack = poseStack;
    }

    public Player getEntity() { return player; }

    public PoseStack getPoseStack() { return poseStack; }

    /**
     * Unlike NeoForge's Pre, which can be canceled to skip drawing, this one cannot.
     */
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, PoseStack poseStack) { super(player, poseStack); }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player, PoseStack poseStack) { super(player, poseStack); }
    }
}
