package com.lorrono.cobblemon;

import com.lorrono.platform.ModFiles;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Sends Cobblemon's snowstorm particle packets to nearby players.
 *
 * <p>Reflection-bound: the packet classes are resolved at first use, and
 * their absence is a soft false, never a crash. After one failure a family
 * stays disabled.
 *
 * <p>Two families:
 *
 * <ul>
 *   <li>{@link #on} — attaches the particle to an entity at a locator.</li>
 *   <li>{@link #at} — spawns the particle at a fixed world point.</li>
 * </ul>
 */
public final class SnowstormFx {

    /** Default send range in blocks. */
    public static final double DEFAULT_RANGE = 48.0;

    private static final String ENTITY_PACKET =
            "com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormEntityParticlePacket";
    private static final String POINT_PACKET =
            "com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket";

    /**
     * Written only inside the synchronized resolve methods or the catch blocks. A broken flag is
     * never cleared once it is set. Each send method is written last and read first, so a thread
     * that sees it also sees its constructor.
     */
    private static Constructor<?> entityCtor;
    private static boolean entityModern;
    private static volatile Method entitySend;
    private static boolean entityBroken;

    private static Constructor<?> pointCtor;
    private static volatile Method pointSend;
    private static boolean pointBroken;

    private SnowstormFx() {}

    /** False once the entity-anchored send has failed. */
    public static boolean entityWorking() {
        return !entityBroken;
    }

    /** False once the point-anchored send has failed. */
    public static boolean pointWorking() {
        return !pointBroken;
    }

    /** Plays {@code particleId} on {@code anchor} at the "root" locator. */
    public static boolean on(Entity anchor, String particleId) {
        return on(anchor, particleId, "root", DEFAULT_RANGE);
    }

    /**
     * Plays {@code particleId} on {@code anchor} at {@code locator} (null or
     * blank means "root") for players within {@code range}. Returns false
     * without sending if the family is disabled, the entity is gone or not on
     * a server level, or the particle id is invalid.
     */
    public static boolean on(Entity anchor, String particleId, String locator, double range) {
        // These checks run before any reflection, so a removed or client-side entity never
        // resolves the packet class or disables the family.
        if (entityBroken || anchor == null || anchor.isRemoved()
                || !(anchor.level() instanceof ServerLevel level)) {
            return false;
        }
        // tryParse returns null for a malformed id, which is a plain false that leaves the family
        // enabled.
        ResourceLocation id = ResourceLocation.tryParse(particleId);
        if (id == null) return false;
        try {
            // resolveEntity checks again under its lock, so concurrent first calls resolve only
            // once and wait until the send method is set.
            if (entitySend == null) resolveEntity();
            String loc = (locator == null || locator.isBlank()) ? "root" : locator;
            // The modern layout takes a locator list, a null Integer and an empty list. The legacy
            // layout takes the single locator string.
            Object packet = entityModern
                    ? entityCtor.newInstance(id, anchor.getId(), List.of(loc), null, List.of())
                    : entityCtor.newInstance(id, anchor.getId(), loc);
            // A send that throws partway through disables the family, even though earlier players
            // may already have received the packet.
            sendAround(level, anchor.position(), range, packet, entitySend);
            return true;
        } catch (Throwable t) {
            entityBroken = true; // one failure disables the whole family
            return false;
        }
    }

    /**
     * Plays the particle at a fixed world point, but only if it is
     * position-safe ({@link #isPositionSafe}).
     */
    public static boolean atIfSafe(ServerLevel level, Vec3 pos, String particleId, double range) {
        ResourceLocation id = ResourceLocation.tryParse(particleId);
        // Evaluation stops at the first failure. at() parses the id a second time.
        return id != null && isPositionSafe(id) && at(level, pos, particleId, range);
    }

    /** Plays the particle at {@code pos} for players within {@code range}. */
    public static boolean at(ServerLevel level, Vec3 pos, String particleId, double range) {
        if (pointBroken || level == null || pos == null) return false;
        ResourceLocation id = ResourceLocation.tryParse(particleId);
        if (id == null) return false;
        try {
            if (pointSend == null) resolvePoint();
            Object packet = pointCtor.newInstance(id, pos);
            sendAround(level, pos, range, packet, pointSend);
            return true;
        } catch (Throwable t) {
            pointBroken = true;
            return false;
        }
    }

    /**
     * Whether the particle file declaring {@code id} reads no entity
     * {@code query.*}. Scans Cobblemon's particle assets once and caches the
     * result. A false here means "not found safe", never "proven unsafe".
     */
    public static boolean isPositionSafe(ResourceLocation id) {
        // Two threads may both scan. Each stores a complete set through the volatile field, and
        // the last write wins.
        Set<String> safe = positionSafe;
        if (safe == null) {
            safe = scanPositionSafe();
            positionSafe = safe;
        }
        return safe.contains(id.toString());
    }

    private static volatile Set<String> positionSafe;

    /** Particle files are scanned as raw text with these patterns. */
    private static final Pattern ENTITY_QUERY =
            Pattern.compile("\\b(?:q|query)\\.entity_");
    private static final Pattern IDENT =
            Pattern.compile("\"identifier\"\\s*:\\s*\"([^\"]+)\"");

    private static Set<String> scanPositionSafe() {
        Set<String> out = new HashSet<>();
        Path dir = ModFiles.find("cobblemon", "assets", "cobblemon", "bedrock", "particles");
        // With no directory, every id reports false, and that empty result stays cached.
        if (dir == null) return Collections.emptySet();
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                if (!p.getFileName().toString().endsWith(".particle.json")) continue;
                String text = Files.readString(p);
                // The match runs on raw text, so any occurrence anywhere in the file excludes it.
                if (ENTITY_QUERY.matcher(text).find()) continue;
                Matcher m = IDENT.matcher(text);
                // Only the first "identifier" in a file counts. A file without one adds nothing.
                if (m.find()) out.add(m.group(1));
            }
        } catch (Throwable t) {
            return Collections.emptySet(); // unscanned particles are treated as unsafe
        }
        return Collections.unmodifiableSet(out);
    }

    private static void sendAround(ServerLevel level, Vec3 center, double range, Object packet, Method send)
            throws Exception {
        // Distances are compared squared: range 48 gives 2304, and a player exactly 48 blocks away
        // is included.
        double r2 = range * range;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(center) <= r2) {
                send.invoke(packet, player);
            }
        }
    }

    private static synchronized void resolveEntity() throws Exception {
        if (entityCtor != null) return;
        Class<?> cls = Class.forName(ENTITY_PACKET);
        // A 3-argument match breaks out of the loop, but a 5-argument match keeps looking, so the
        // single-locator layout wins whenever both exist.
        for (Constructor<?> c : cls.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 3 && p[0] == ResourceLocation.class && p[1] == int.class && p[2] == String.class) {
                entityCtor = c;
                entityModern = false; // single-locator layout
                break;
            }
            if (p.length == 5 && p[0] == ResourceLocation.class && p[1] == int.class
                    && List.class.isAssignableFrom(p[2]) && p[3] == Integer.class
                    && List.class.isAssignableFrom(p[4])) {
                entityCtor = c; // locator-list layout
                entityModern = true;
            }
        }
        if (entityCtor == null) {
            throw new NoSuchMethodException(ENTITY_PACKET + ".<init>");
        }
        entitySend = cls.getMethod("sendToPlayer", ServerPlayer.class);
    }

    private static synchronized void resolvePoint() throws Exception {
        if (pointCtor != null) return;
        Class<?> cls = Class.forName(POINT_PACKET);
        for (Constructor<?> c : cls.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            // Only an exact (ResourceLocation, Vec3) constructor is accepted.
            if (p.length == 2 && p[0] == ResourceLocation.class && p[1] == Vec3.class) {
                pointCtor = c;
                break;
            }
        }
        if (pointCtor == null) {
            throw new NoSuchMethodException(POINT_PACKET + ".<init>");
        }
        pointSend = cls.getMethod("sendToPlayer", ServerPlayer.class);
    }
}
