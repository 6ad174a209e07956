// Stand-in for FML's LoadingModList (NeoForge is not served by any registry): the mod files the host found,
// one mod each, with the versions the host was told.
package net.neoforged.fml.loading;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class LoadingModList {
    private static LoadingModList instance = new LoadingModList(Map.of());

    private final Map<String, IModFileInfo> files = new LinkedHashMap<>();

    private record ModInfo(String getModId, ArtifactVersion getVersion) implements IModInfo {}

    private LoadingModList(Map<String, String> versions) {
        versions.forEach((id, version) -> {
            final List<IModInfo> mods = List.of(new ModInfo(id, new DefaultArtifactVersion(version)));
            files.put(id, () -> mods);
        });
    }

    /** Loads the mods named, id to version, in place of any loaded before. */
    public static LoadingModList load(Map<String, String> versions) {
        instance = new LoadingModList(versions);
        return instance;
    }

    public static LoadingModList get() { return instance; }

    public IModFileInfo getModFileById(String modId) { return files.get(modId); }

    public List<IModInfo> getMods() { return files.values().stream().map(file -> file.getMods().get(0)).toList(); }
}
