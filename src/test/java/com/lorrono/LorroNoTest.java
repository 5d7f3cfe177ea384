/*
 * Checks that the id on the entry class's @Mod annotation appears as a modId line in the packaged
 * neoforge.mods.toml, and that the class's no-argument constructor runs as the loader needs.
 */
package com.lorrono;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.neoforged.fml.common.Mod;

import org.junit.jupiter.api.Test;

class LorroNoTest {

    @Test
    void modsTomlDeclaresTheEntryClassModId() throws Exception {
        String id = LorroNo.class.getAnnotation(Mod.class).value();
        try (InputStream in = LorroNo.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            assertNotNull(in);
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("modId = \"" + id + "\""));
        }
        assertNotNull(LorroNo.class.getDeclaredConstructor().newInstance());
    }
}
