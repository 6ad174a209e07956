package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alrex.parcool.common.action.impl.HangOn;

import dev.belroto.motion.ShipAttachment;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ParCool 4's reflective action event carries a hanging player and holds them against the face. */
class CarryParCool4Test {

    @BeforeAll
    static void start() {
        ShipScene.start("4.1.0", true);
    }

    /** Two ticks of {@code action} while the ship moves by (0.3, 0, 0.2) and turns from 30° to {@code yaw}; the player's move. */
    private static Vec3 moved(ShipScene scene, Player player, Object action, double yaw) {
        Vec3 before = player.position();
        ShipScene.tick4(player, action);
        scene.level.setGameTime(1);
        scene.ship.setPose(ShipScene.pose(0.3, 0.2, yaw, 0));
        ShipScene.tick4(player, action);
        return player.position().subtract(before);
    }

    @Test
    void hangOnIsCarriedAndItsPressAlongTheFaceIsTakenBack() {
        HangOn hangOn = new HangOn();
        hangOn.setDoing(true);
        // HangOn presses 0.2 along +Z; the face points (0.5, 0, 0.866), so (-0.0866, 0, 0.05) of it runs along the face.
        Vec3 along = new Vec3(-0.1 * Math.sqrt(3), 0, 0.1);
        Vec3 expected = new Vec3(0.3, 0, 0.2).subtract(along);
        ShipScene scene = new ShipScene(30, 0).wall(3);
        assertEquals(0.0, moved(scene, scene.player(2.5, 1, -0.46, true), hangOn, 30).subtract(expected).length(), 1e-9);
    }

    @Test
    void actionOutsideTheEngagedNamesDoesNothing() {
        class Roll {
            boolean isDoing() {
                return true;
            }
        }
        ShipScene scene = new ShipScene(30, 0).wall(3);
        Player player = scene.player(2.5, 1, -0.46, true);
        float yaw = player.getYRot();
        assertEquals(0.0, moved(scene, player, new Roll(), 35).length());
        assertEquals(yaw, player.getYRot());
        assertFalse(ShipAttachment.engaged(player));
    }
}
