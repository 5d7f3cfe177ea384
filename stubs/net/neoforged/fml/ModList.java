// Stand-in for NeoForge's ModList, not the loader's class: a mod's files are the folder mods/<modId>/
// in the game directory, which is the working directory.
package net.neoforged.fml;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    /** The files of mod {@code modId}, or null when no such mod is installed. */
    public IModFileInfo getModFileById(String modId) {
        Path root = Path.of("mods", modId);
        if (!Files.isDirectory(root)) return null;
        return () -> path -> root.resolve(String.join("/", path));
    }
}
