/*
 * Drives the mod's config through its NeoForge events and through the probes. The first test
 * parses TOML into the spec, posts Loading and then Reloading on the mod bus, and reads
 * PxsConfig's getters after each. The second builds a ship wall and shows that enabled = false
 * makes Ships.frameFor return null, so ShipAwareProbe.contact and WorldUtilMixin's pxs$wall fall
 * back to the world's answer.
 */
package dev.belroto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belroto.logic.ShipAwareProbe;
import dev.belroto.mixin.WorldUtilMixin;
import dev.belroto.ship.Ships;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** The config file reaches the cached getters on load and reload; enabled = false keeps vanilla answers. */
class ConfigTest {

    @Test
    void fileValuesReachTheGettersOnLoadAndOnReload() {
        // start returns the mod event bus so the test can post config events itself; null is
        // passed where the carry tests pass a ParCool version.
        IEventBus modBus = ShipScene.start(null, true);
        ModConfig config = ModList.get().getModContainerById(BelroTo.MOD_ID).orElseThrow().getConfigs().get(0);
        assertEquals("belroto-common.toml", config.getFileName());

        config.getSpec().acceptConfig(new TomlParser().parse(
                "[general]\nsearchMargin = 3.0\n[grip]\ngripReach = 1.2\n[motion]\ncarryWhileOnWall = true\n"));
        modBus.post(new ModConfigEvent.Loading(config));
        assertEquals(3.0, PxsConfig.searchMargin());
        assertEquals(1.2, PxsConfig.gripReach());
        assertTrue(PxsConfig.carryWhileOnWall());

        config.getSpec().acceptConfig(new TomlParser().parse("[grip]\ngripReach = 0.5\nslopeTolerance = 9.0\n"));
        modBus.post(new ModConfigEvent.Reloading(config));
        assertEquals(0.5, PxsConfig.gripReach());
        // The file's slopeTolerance of 9.0 reads back as 0.45, so the getter does not return that
        // value as written.
        assertEquals(0.45, PxsConfig.slopeTolerance());
        // Keys missing from the reloaded file do not keep their earlier values: searchMargin
        // leaves 3.0 and carryWhileOnWall turns false.
        assertEquals(1.5, PxsConfig.searchMargin());
        assertFalse(PxsConfig.carryWhileOnWall());
    }

    @Test
    void disabledFindsNoShipSoProbesKeepVanilla() throws Exception {
        ShipScene scene = new ShipScene(0, 0).wall(2);
        Player player = scene.player(2.5, 0, -0.35, true);
        AABB reach = player.getBoundingBox().expandTowards(0, 0, 0.3);
        // Plays the original call by running the real entity-aware noCollision on the arguments
        // array, in level, entity, box order.
        Operation<Boolean> noCollision = call -> ((Level) call[0]).noCollision((Entity) call[1], (AABB) call[2]);
        assertNotNull(Ships.frameFor(player));
        assertFalse(ShipAwareProbe.contact(scene.level, player, reach, noCollision));
        // The private handler is reached by reflection, with null as the receiver and 0.3 as the
        // range.
        assertNotNull(StandInGame.invoke(WorldUtilMixin.class, "pxs$wall", null, player, 0.3));

        ShipScene.config("[general]\nenabled = false\n");
        assertNull(Ships.frameFor(player));
        // With no frame found, contact returns the plain world's answer of true, because the wall
        // exists only on the ship.
        assertTrue(ShipAwareProbe.contact(scene.level, player, reach, noCollision));
        assertNull(StandInGame.invoke(WorldUtilMixin.class, "pxs$wall", null, player, 0.3));
    }
}
