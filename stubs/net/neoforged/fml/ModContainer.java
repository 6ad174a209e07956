// Stand-in for FML's ModContainer (NeoForge is not served by any registry): one mod and the configs it registers.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(IModInfo info) {
        this.info = info;
    }

    public IModInfo getModInfo() { return info; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.add(new ModConfig(type, spec, this)); }

    public List<ModConfig> getConfigs() { return configs; }
}
