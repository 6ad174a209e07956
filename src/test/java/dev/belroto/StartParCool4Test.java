/*
 * With ParCool 4.1.0 and Sable, a ParCool 3 ClingToCliff tick leaves its player unengaged, while a
 * ParCool 4 tick for a running HangOn engages another player of the same level.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrex.parcool.common.action.impl.ClingToCliff;
import com.alrex.parcool.common.action.impl.HangOn;

import dev.belroto.motion.ShipAttachment;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** With ParCool 4 and Sable, common setup attaches the ParCool 4 handler and not the ParCool 3 one. */
class StartParCool4Test {

    @Test
    void parCool4EventReachesTheParCool4Handler() {
        ShipScene.start("4.1.0", true);
        Level level = new Level(true);
        Player parCool3 = new Player(level, true);
        ShipScene.tick3(parCool3, new ClingToCliff());
        assertFalse(ShipAttachment.engaged(parCool3));

        Player parCool4 = new Player(level, true);
        HangOn hangOn = new HangOn();
        // tick4, unlike tick3, does not mark the action running, so it is set here first.
        hangOn.setDoing(true);
        ShipScene.tick4(parCool4, hangOn);
        assertTrue(ShipAttachment.engaged(parCool4));
    }
}
