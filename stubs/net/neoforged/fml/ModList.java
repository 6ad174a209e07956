// Stand-in for FML's ModList (NeoForge is not served by any registry): a container for each mod that
// LoadingModList holds.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforgespi.language.IModInfo;

public final class ModList {
    private static ModList instance;

    private final LoadingModList loading;
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList(LoadingModList loading) {
        this.loading = loading;
        for (IModInfo info : loading.getMods()) containers.put(info.getModId(), new ModContainer(info));
    }

    public static ModList get() {
        // FML builds ModList once; this stub rebuilds it whenever LoadingModList.load has swapped
        // the list.
        if (instance == null || instance.loading != LoadingModList.get()) instance = new ModList(LoadingModList.get());
        return instance;
    }

    public boolean isLoaded(String modId) { return containers.containsKey(modId); }

    public Optional<ModContainer> getModContainerById(String modId) { return Optional.ofNullable(containers.get(modId)); }
}
