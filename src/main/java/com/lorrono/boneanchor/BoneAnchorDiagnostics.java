/*
 * Keeps, by entity id, the latest resolution result for each locator name, but only for entities
 * opted in through watch. The package-private record drops calls for unwatched entities, and
 * unwatch clears both the opt-in and any stored results.
 */
package com.lorrono.boneanchor;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

/**
 * Diagnostic record of how each watched entity's bone anchors were last resolved.
 */
public final class BoneAnchorDiagnostics {

    public enum Kind { BONE, NATIVE_LOCATOR, NOT_FOUND }

    public record Info(Kind kind, String boneName, int chainIndex, long frame) {}

    private static final Set<Integer> WATCHED = ConcurrentHashMap.newKeySet();
    private static final Map<Integer, Map<String, Info>> INFO = new ConcurrentHashMap<>();
    /**
     * A single counter shared by every entity and bumped on each stored record, so frame values
     * order records across all entities.
     */
    private static long frame = 0;

    private BoneAnchorDiagnostics() {}

    public static void watch(Entity entity) {
        if (entity != null) WATCHED.add(entity.getId());
    }

    public static void unwatch(Entity entity) {
        if (entity == null) return;
        WATCHED.remove(entity.getId());
        INFO.remove(entity.getId());
    }

    public static boolean isWatched(Entity entity) {
        return entity != null && WATCHED.contains(entity.getId());
    }

    public static Info get(Entity entity, String locatorName) {
        if (entity == null) return null;
        Map<String, Info> m = INFO.get(entity.getId());
        return m == null ? null : m.get(locatorName);
    }

    static void record(Entity entity, String locatorName, Kind kind, String boneName, int chainIndex) {
        if (entity == null || !WATCHED.contains(entity.getId())) return;
        // A later record for the same locator replaces the earlier one, so get returns only the
        // most recent resolution.
        INFO.computeIfAbsent(entity.getId(), k -> new ConcurrentHashMap<>())
                .put(locatorName, new Info(kind, boneName, chainIndex, ++frame));
    }
}
