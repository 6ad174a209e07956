/*
 * Checks, under ParCool 3.4.1, that a player ticked with ClingToCliff beside a ship wall keeps the
 * same ship-local spot and turns by the ship's yaw when the ship moves between two action ticks.
 * It also checks that the player does not move when carryWhileAttached is off or when Sable's
 * companion tracks the player.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alrex.parcool.common.action.impl.ClingToCliff;

import dev.ryanhcode.sable.companion.SableCompanion;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A player clinging to a moving ship is carried and turned with it, from ParCool 3's action event. */
class CarryParCool3Test {

    @BeforeAll
    static void start() {
        ShipScene.start("3.4.1", true);
    }

    /** Two ticks of ClingToCliff while the ship moves by (0.3, 0, 0.2) and turns 5°; the player's move. */
    private static Vec3 carried(ShipScene scene, Player player) {
        Vec3 before = player.position();
        ShipScene.tick3(player, new ClingToCliff());
        // Game time moves on before the pose changes, so the second tick falls on a new game tick
        // with the moved ship.
        scene.level.setGameTime(scene.level.getGameTime() + 1);
        scene.ship.setPose(ShipScene.pose(0.3, 0.2, 5, 0));
        ShipScene.tick3(player, new ClingToCliff());
        return player.position().subtract(before);
    }

    @Test
    void clingingPlayerMovesAndTurnsWithTheShip() {
        ShipScene scene = new ShipScene(0, 0).wall(3);
        Player player = scene.player(2.5, 1, -0.31, true);
        // This is the player's spot in ship space before the move; after the carry, it should map
        // through the new pose onto the player's new position.
        Vec3 local = scene.ship.logicalPose().transformPositionInverse(player.position());
        float yaw = player.getYRot();
        carried(scene, player);
        assertEquals(0.0, player.position().subtract(scene.ship.logicalPose().transformPosition(local)).length(), 1e-9);
        // The ship turns 5°, so the test expects the player's yaw to drop by 5.
        assertEquals(yaw - 5, player.getYRot(), 1e-4);
    }

    @Test
    void noCarryWhenSwitchedOffOrWhenSableTracksThePlayer() {
        ShipScene.config("[motion]\ncarryWhileAttached = false\n");
        ShipScene off = new ShipScene(0, 0).wall(3);
        assertEquals(0.0, carried(off, off.player(2.5, 1, -0.31, true)).length());

        ShipScene.config("");
        ShipScene tracked = new ShipScene(0, 0).wall(3);
        Player player = tracked.player(2.5, 1, -0.31, true);
        SableCompanion.INSTANCE.track(player, tracked.ship);
        assertEquals(0.0, carried(tracked, player).length());
    }
}
