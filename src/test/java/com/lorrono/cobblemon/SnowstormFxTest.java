/*
 * Checks who receives the particle packets: players within range of an entity or a point. Entity
 * sends fail on bad input without switching off the entity path. A point send through atIfSafe
 * goes out only if the particle's definition reads no entity query. Players sit at 10, exactly 48
 * and 49 blocks from the anchor.
 */
package com.lorrono.cobblemon;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormEntityParticlePacket;
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Runs in the tests' game directory, where it lays out Cobblemon's particle folder itself. */
class SnowstormFxTest {

    private final ServerLevel level = new ServerLevel();
    private final ServerPlayer near = new ServerPlayer(level, new Vec3(10, 64, 0));
    private final ServerPlayer edge = new ServerPlayer(level, new Vec3(0, 64, 48));
    private final ServerPlayer far = new ServerPlayer(level, new Vec3(0, 64, 49));
    private final Entity anchor = new Entity(level, new Vec3(0, 64, 0));

    @Test
    void onSendsToPlayersWithinRange() {
        assertTrue(SnowstormFx.on(anchor, "cobblemon:sparkle", "cf_head", SnowstormFx.DEFAULT_RANGE));
        // An id without a namespace becomes minecraft:glow, and a null locator becomes root. A
        // range of 20 reaches only the near player.
        assertTrue(SnowstormFx.on(anchor, "glow", null, 20));

        SpawnSnowstormEntityParticlePacket first = (SpawnSnowstormEntityParticlePacket) near.received().get(0);
        SpawnSnowstormEntityParticlePacket second = (SpawnSnowstormEntityParticlePacket) near.received().get(1);
        assertEquals(List.of("cobblemon:sparkle", anchor.getId(), List.of("cf_head")),
                List.of(first.effectId.toString(), first.entityId, first.locators));
        assertEquals(List.of("minecraft:glow", List.of("root")), List.of(second.effectId.toString(), second.locators));
        // The player at exactly 48 gets the default-range packet, the one at 49 does not, and
        // neither gets the range-20 one.
        assertEquals(List.of(first), edge.received());
        assertEquals(List.of(), far.received());
    }

    @Test
    void unusableAnchorOrIdGivesFalseAndKeepsTheFamily() {
        Entity removed = new Entity(level, new Vec3(0, 64, 0));
        removed.discard();
        assertFalse(SnowstormFx.on(removed, "cobblemon:sparkle"));
        // A removed entity, an entity on a non-server level and an unparseable id each give false
        // with no packet sent.
        assertFalse(SnowstormFx.on(new Entity(new Level(), new Vec3(0, 64, 0)), "cobblemon:sparkle"));
        assertFalse(SnowstormFx.on(anchor, "Bad Id"));
        assertEquals(List.of(), near.received());
        // These failures do not mark entity particles as broken, so the next valid call still
        // sends.
        assertTrue(SnowstormFx.entityWorking());
        assertTrue(SnowstormFx.on(anchor, "cobblemon:sparkle"));
    }

    @Test
    void onlyParticlesReadingNoEntityQueryArePositionSafe() throws Exception {
        // A relative path, so the folder is created in the working directory, which serves as the
        // game folder.
        Path dir = Files.createDirectories(Path.of("mods/cobblemon/assets/cobblemon/bedrock/particles"));
        Files.writeString(dir.resolve("safe.particle.json"), particle("cobblemon:safe", "0.5"));
        Files.writeString(dir.resolve("aura.particle.json"), particle("cobblemon:aura", "\"q.entity_height\""));
        // Deleted first so that late is missing when the folder is first read.
        Files.deleteIfExists(dir.resolve("late.particle.json"));

        assertTrue(SnowstormFx.isPositionSafe(ResourceLocation.tryParse("cobblemon:safe")));
        assertFalse(SnowstormFx.atIfSafe(level, new Vec3(0, 64, 0), "cobblemon:aura", 48));
        assertEquals(List.of(), near.received());
        assertTrue(SnowstormFx.atIfSafe(level, new Vec3(0, 64, 0), "cobblemon:safe", 48));
        assertEquals("cobblemon:safe", ((SpawnSnowstormParticlePacket) near.received().get(0)).effectId.toString());
        assertEquals(List.of(), far.received());

        Files.writeString(dir.resolve("late.particle.json"), particle("cobblemon:late", "0"));
        // A file added after the first lookups is not seen, so late is not counted as
        // position-safe.
        assertFalse(SnowstormFx.isPositionSafe(ResourceLocation.tryParse("cobblemon:late")));
        // at sends without the entity-query check, so it goes out anyway.
        assertTrue(SnowstormFx.at(level, new Vec3(0, 64, 0), "cobblemon:late", 48));
    }

    /**
     * offset is inserted raw as the middle array element, so a string value must come with its own
     * quotes.
     */
    private static String particle(String id, String offset) {
        return "{\"particle_effect\": {\"description\": {\"identifier\": \"" + id + "\"},"
                + " \"components\": {\"minecraft:emitter_shape_point\": {\"offset\": [0, " + offset + ", 0]}}}}";
    }
}
