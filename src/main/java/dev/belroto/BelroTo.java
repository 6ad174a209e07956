/*
 * Wires the mod into the loader: the constructor registers the common config, refreshes
 * PxsConfig's cache on every load and reload, queues common setup and hooks the diagnostics tick
 * onto the game bus. Common setup attaches handlers only when both ParCool and Sable are loaded,
 * and picks them by ParCool's major version.
 */
package dev.belroto;

import dev.belroto.motion.ShipMotionHandler;
import dev.belroto.motion.ShipMotionHandlerV4;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The entry point.
 *
 * <p>Registers the config and the diagnostics, and at common setup attaches the handlers that
 * fit the installed ParCool version when both ParCool and Sable are present.
 */
@Mod(BelroTo.MOD_ID)
public final class BelroTo {

    public static final String MOD_ID = "belroto";
    public static final String PARCOOL_ID = "parcool";
    public static final String SABLE_ID = "sable";

    public static final Logger LOGGER = LoggerFactory.getLogger("ParCool x Sable");

    public BelroTo(final IEventBus modBus, final ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, PxsConfig.SPEC);
        // Without the load listener the PxsConfig getters would keep their built-in defaults;
        // without the reload one, edits made while the game runs would be ignored.
        modBus.addListener(ModConfigEvent.Loading.class, event -> PxsConfig.refresh());
        modBus.addListener(ModConfigEvent.Reloading.class, event -> PxsConfig.refresh());
        modBus.addListener(FMLCommonSetupEvent.class, BelroTo::onCommonSetup);
        // Registered unconditionally, so debug logging still works when ParCool or Sable is
        // missing.
        NeoForge.EVENT_BUS.addListener(PxsDiagnostics::onPlayerTick);
    }

    private static void onCommonSetup(final FMLCommonSetupEvent event) {
        final boolean parcool = ModList.get().isLoaded(PARCOOL_ID);
        final boolean sable = ModList.get().isLoaded(SABLE_ID);
        if (parcool && sable) {
            // A version string such as 4.1 gives 4; an unreadable one gives 0, which, like any
            // major below 3, lands in the warning branch.
            final int major = ParCoolVersion.major();
            if (major >= 4) {
                // The returned flag only changes the log line here, adding a note when carrying is
                // not attached.
                final boolean carrying = ShipMotionHandlerV4.register();
                LOGGER.info("ParCool {} and Sable both present -- parkour on ships is active{}.",
                        major, carrying ? "" : " (without ship-motion carrying)");
            } else if (major == 3) {
                NeoForge.EVENT_BUS.register(ShipMotionHandler.class);
                LOGGER.info("ParCool {} and Sable both present -- parkour on ships is active.",
                        major);
            } else {
                LOGGER.warn(
                        "ParCool is installed but its version could not be read, so no "
                                + "version-specific handlers were attached. Wall detection still "
                                + "works.");
            }
        } else {
            LOGGER.warn(
                    "Idle: ParCool {} / Sable {}. This mod only does something with both "
                            + "installed.",
                    parcool ? "found" : "missing",
                    sable ? "found" : "missing");
        }
    }
}
