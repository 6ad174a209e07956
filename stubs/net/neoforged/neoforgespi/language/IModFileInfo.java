// Stand-in for NeoForge's IModFileInfo (NeoForge is not served by any registry): the mods one file declares.
package net.neoforged.neoforgespi.language;

import java.util.List;

public interface IModFileInfo {
    List<IModInfo> getMods();
}
