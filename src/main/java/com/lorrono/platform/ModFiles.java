package com.lorrono.platform;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

/**
 * Reads files shipped inside other loaded mods.
 */
public final class ModFiles {

    private ModFiles() {}

    /** The file or folder at {@code path} inside mod {@code modId}, or null when the mod or the path is absent. */
    public static Path find(String modId, String... path) {
        IModFileInfo info = ModList.get().getModFileById(modId);
        if (info == null) return null;
        Path p = info.getFile().findResource(path);
        return p != null && Files.exists(p) ? p : null;
    }
}
