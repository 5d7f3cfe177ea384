/*
 * Takes one-shot snapshots of a model's bone tree for entities asked for through request. Capture
 * walks the skeleton breadth-first from the root and lists each bone with its parent name and
 * depth. It then adds the sorted state keys as native locators and stores the result under the
 * entity id. Capture consumes the request, so each request yields one snapshot; get reads it and
 * forget drops both.
 */
package com.lorrono.boneanchor;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

/**
 * Captures a model's full bone hierarchy and native locator names
 * on demand, per requested entity.
 */
public final class BoneCatalog {

    /**
     * Limits how many queued bones have their children expanded in one capture; beyond 512, deeper
     * bones are left out of the snapshot.
     */
    private static final int MAX_NODES = 512;

    /** One bone: its name, parent name ("" when the parent is the root), and depth (root's children are 1). */
    public record BoneInfo(String name, String parent, int depth) {}

    /** Parent-before-child bone tree plus native locator names for an entity. */
    public record Snapshot(List<BoneInfo> bones, List<String> nativeLocators) {}

    private static final Set<Integer> REQUESTED = ConcurrentHashMap.newKeySet();
    private static final Map<Integer, Snapshot> SNAPSHOTS = new ConcurrentHashMap<>();

    private BoneCatalog() {}

    public static void request(Entity entity) {
        if (entity != null) REQUESTED.add(entity.getId());
    }

    public static Snapshot get(Entity entity) {
        return entity == null ? null : SNAPSHOTS.get(entity.getId());
    }

    public static void forget(Entity entity) {
        if (entity == null) return;
        REQUESTED.remove(entity.getId());
        SNAPSHOTS.remove(entity.getId());
    }

    static boolean isRequested(Entity entity) {
        return entity != null && REQUESTED.contains(entity.getId());
    }

    static void capture(Entity entity, Bone root, Map<String, MatrixWrapper> state) {
        if (root == null) return;
        // A null root returns before this line, leaving the request pending for a later call.
        REQUESTED.remove(entity.getId());

        List<BoneInfo> bones = new ArrayList<>();
        Set<Bone> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // Breadth-first order ensures each bone is listed after its parent, matching the Snapshot
        // ordering.
        Deque<Object[]> queue = new ArrayDeque<>();
        queue.add(new Object[]{ root, "", 0 });
        seen.add(root);
        int visited = 0;
        while (!queue.isEmpty() && visited++ < MAX_NODES) {
            Object[] item = queue.poll();
            Bone bone = (Bone) item[0];
            String name = (String) item[1];
            int depth = (int) item[2];
            Map<String, Bone> children = bone.getChildren();
            if (children == null) continue;
            for (Map.Entry<String, Bone> e : children.entrySet()) {
                Bone child = e.getValue();
                // The identity-based seen set lists a bone object reachable twice only under the
                // first parent found; entries with a null key are skipped.
                if (child == null || e.getKey() == null || !seen.add(child)) continue;
                bones.add(new BoneInfo(e.getKey(), name, depth + 1));
                queue.add(new Object[]{ child, e.getKey(), depth + 1 });
            }
        }

        List<String> locators = new ArrayList<>();
        for (String key : state.keySet()) {
            // Keys starting with cf_ are excluded, so only the remaining state entries count as
            // native locators.
            if (key == null || key.startsWith("cf_")) continue;
            locators.add(key);
        }
        // Sorting gives a stable order regardless of the state map's iteration order.
        Collections.sort(locators);

        SNAPSHOTS.put(entity.getId(), new Snapshot(
                Collections.unmodifiableList(bones),
                Collections.unmodifiableList(locators)));
    }
}
