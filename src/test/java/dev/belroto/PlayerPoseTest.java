/*
 * Starts the mod with ParCool 3.4.1 and Sable, registers ShipPlayerPose on the game bus and
 * engages one player with a ClingToCliff tick on a hull rolled 20°. At RenderPlayerEvent.Pre that
 * player's PoseStack gets a non-identity rotation pushed, and Post pops it again; a second player
 * at the same spot, never ticked, leaves the stack untouched.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrex.parcool.common.action.impl.ClingToCliff;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.belroto.client.ShipPlayerPose;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

/** The drawn model of an engaged player on a tilted hull is turned between Pre and Post. */
class PlayerPoseTest {

    @Test
    void engagedPlayerOnATiltedHullIsTurnedOthersAreNot() {
        ShipScene.start("3.4.1", true);
        NeoForge.EVENT_BUS.register(ShipPlayerPose.class);
        ShipScene scene = new ShipScene(0, 20).wall(3);
        Player player = scene.player(2.5, 1.175, -0.31, true);
        ShipScene.tick3(player, new ClingToCliff());

        PoseStack stack = new PoseStack();
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, stack));
        // clear() is true only while nothing is pushed beyond the base entry.
        assertFalse(stack.clear());
        assertNotEquals(new Quaternionf(), stack.last());
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, stack));
        assertTrue(stack.clear());

        Player idle = scene.player(2.5, 1.175, -0.31, true);
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(idle, stack));
        assertTrue(stack.clear());
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(idle, stack));
        assertTrue(stack.clear());
    }
}
