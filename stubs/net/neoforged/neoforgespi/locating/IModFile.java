// Stand-in for NeoForge's IModFile, not the loader's type.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of {@code path} inside the mod's files, whether or not it exists. */
    Path findResource(String... path);
}
