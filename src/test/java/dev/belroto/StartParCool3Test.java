/*
 * Setup with ParCool 3.4.1 but no Sable attaches no handler, so a ClingToCliff tick leaves the
 * player unengaged; started again with Sable, the same tick on the same player engages it.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrex.parcool.common.action.impl.ClingToCliff;

import dev.belroto.motion.ShipAttachment;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Common setup attaches the ParCool 3 handler only with ParCool 3 and Sable both loaded. */
class StartParCool3Test {

    @Test
    void parCool3HandlerIsAttachedOnlyWithSable() {
        Player player = new Player(new Level(true), true);
        ShipScene.start("3.4.1", false);
        ShipScene.tick3(player, new ClingToCliff());
        assertFalse(ShipAttachment.engaged(player));

        ShipScene.start("3.4.1", true);
        ShipScene.tick3(player, new ClingToCliff());
        assertTrue(ShipAttachment.engaged(player));
    }
}
