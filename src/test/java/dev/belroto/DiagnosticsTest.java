/*
 * Counts the debug report lines a player produces over 20 ticks. It captures System.err while
 * posting PlayerTickEvent.Post on the NeoForge bus and advancing game time once per tick. The test
 * expects one line only when debugLogging is on and the player stands beside the scene's ship.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.Test;

/** With debugLogging on, a client player beside a ship gets one report line a second. */
class DiagnosticsTest {

    /** Report lines naming a ship near, over 20 player ticks. */
    private static long reports(Player player) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on, and the finally block restores the old stream even if a tick throws.
        System.setErr(new PrintStream(log, true));
        try {
            for (int tick = 1; tick <= 20; tick++) {
                player.level().setGameTime(player.level().getGameTime() + 1);
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
        } finally {
            System.setErr(err);
        }
        return log.toString().lines().filter(line -> line.contains("ships near: 1")).count();
    }

    @Test
    void oneReportASecondOnlyWhenOnAndOnTheClient() {
        ShipScene.start(null, true);
        Player player = new ShipScene(0, 0).wall(2).player(2.5, 0, -0.35, true);
        assertEquals(0, reports(player));

        ShipScene.config("[general]\ndebugLogging = true\n");
        // A player on a fresh Level outside the scene gets no line, even with logging on.
        assertEquals(0, reports(new Player(new Level(false), true)));
        assertEquals(1, reports(player));
    }
}
