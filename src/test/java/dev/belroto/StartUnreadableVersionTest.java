/*
 * Starts with ParCool version snapshot-4 and Sable, then posts both a ParCool 3 and a ParCool 4
 * tick for running actions on one player; neither engages it.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alrex.parcool.common.action.impl.ClingToCliff;
import com.alrex.parcool.common.action.impl.HangOn;

import dev.belroto.motion.ShipAttachment;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** A ParCool version that can't be read attaches neither handler. */
class StartUnreadableVersionTest {

    @Test
    void unreadableVersionAttachesNoHandler() {
        ShipScene.start("snapshot-4", true);
        Player player = new Player(new Level(true), true);
        HangOn hangOn = new HangOn();
        hangOn.setDoing(true);
        ShipScene.tick3(player, new ClingToCliff());
        ShipScene.tick4(player, hangOn);
        assertFalse(ShipAttachment.engaged(player));
    }
}
