// Stand-in for FML's ModConfig (NeoForge is not served by any registry): a registered spec and its file name.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public ModConfigSpec getSpec() { return spec; }

    /** modid-type.toml, as FML names the file in config/. */
    public String getFileName() {
        return container.getModInfo().getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }
}
