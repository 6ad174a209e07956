// Stand-in for NeoForge's IModInfo (NeoForge is not served by any registry): a loaded mod's id and version.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    ArtifactVersion getVersion();
}
