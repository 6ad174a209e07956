// Stand-in for FML's FMLCommonSetupEvent (NeoForge is not served by any registry): posted on the mod bus once
// the mods are constructed.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
