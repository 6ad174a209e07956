// Stand-in for NeoForge's NeoForge class (NeoForge is not served by any registry): the game bus, a real bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
