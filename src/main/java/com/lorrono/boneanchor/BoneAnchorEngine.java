package com.lorrono.boneanchor;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Resolves and applies one {@link BoneAnchorRequest}: walks the Blockbench skeleton,
 * emits a locator matrix (and optional reference matrix), falling back through
 * the anchor chain and then a fuzzy substring search.
 */
public final class BoneAnchorEngine {

    /** Hard cap on bones visited during any single traversal. */
    private static final int MAX_NODES = 512;

    private BoneAnchorEngine() {}

    public static void process(PoseStack matrixStack, Bone root, Map<String, MatrixWrapper> state,
                               BoneAnchorRequest request) {
        process(matrixStack, root, state, request, null);
    }

    public static void process(PoseStack matrixStack, Bone root, Map<String, MatrixWrapper> state,
                               BoneAnchorRequest request, Entity entity) {
        boolean hasFuzzy = request.fuzzyTokenGroups() != null && !request.fuzzyTokenGroups().isEmpty();

        List<Bone> path;
        // Reset before resolving: a path found only by fuzzy search is recorded as BONE with a
        // null name and index -1, never a stale chain match.
        lastName = null;
        lastIndex = -1;
        if (request.extendToFarthest() && hasFuzzy) {
            // Prefer the deepest bone the fuzzy hints reach; the chain is only a fallback here.
            path = findDeepestFuzzy(root, request.fuzzyTokenGroups());
            if (path == null) {
                path = resolveChain(root, request.chain(), state, request.bailIfNameIsRealLocator());
            }
        } else {
            path = resolveChain(root, request.chain(), state, request.bailIfNameIsRealLocator());
            if (path == null && hasFuzzy) {
                path = findDeepestFuzzy(root, request.fuzzyTokenGroups());
            }
        }

        // Compared by reference; only resolveChain returns this sentinel, and only when bail is
        // set.
        if (path == CHAIN_IS_NATIVE_LOCATOR) {
            // Remove any synthetic entries written by an earlier call so a native locator or a
            // miss leaves no old matrix behind.
            dropSynthetic(state, request);
            BoneAnchorDiagnostics.record(entity, request.locatorName(), BoneAnchorDiagnostics.Kind.NATIVE_LOCATOR, lastName, lastIndex);
            return;
        }
        if (path == null) {
            dropSynthetic(state, request);
            BoneAnchorDiagnostics.record(entity, request.locatorName(), BoneAnchorDiagnostics.Kind.NOT_FOUND, null, -1);
            return;
        }
        BoneAnchorDiagnostics.record(entity, request.locatorName(), BoneAnchorDiagnostics.Kind.BONE, lastName, lastIndex);

        // Extension runs after recording, so diagnostics name the matched bone, not the extended
        // tip.
        if (request.extendToFarthest()) {
            path = extendToFarthest(matrixStack, path);
        }

        publish(matrixStack, state, path, request.locatorName(), request.rotationLocatorName());
    }

    /** Sentinel returned when the first reachable chain entry is a model's real locator. */
    private static final List<Bone> CHAIN_IS_NATIVE_LOCATOR = List.of();

    /** Last chain entry matched by {@link #resolveChain} (name + index), for diagnostics. */
    private static String lastName = null;
    private static int lastIndex = -1;

    /** Mark a request as unresolved: clear both its synthetic locator and reference-locator slots. */
    private static void dropSynthetic(Map<String, MatrixWrapper> state, BoneAnchorRequest request) {
        state.remove(request.locatorName());
        if (request.rotationLocatorName() != null) state.remove(request.rotationLocatorName());
    }

    /** Walk the ordered chain; stop at the first entry the skeleton actually contains. */
    private static List<Bone> resolveChain(Bone root, List<String> chain, Map<String, MatrixWrapper> state, boolean bail) {
        // A null or empty chain yields null, which lets the fuzzy search take over.
        if (chain == null || chain.isEmpty()) return null;
        for (int i = 0; i < chain.size(); i++) {
            String targetName = chain.get(i);
            // If the model itself authored a real locator with this name, it wins.
            if (bail && state.containsKey(targetName)) {
                lastName = targetName; lastIndex = i;
                return CHAIN_IS_NATIVE_LOCATOR;
            }
            List<Bone> path = findPath(root, targetName);
            if (path != null) { lastName = targetName; lastIndex = i; return path; }
        }
        return null;
    }

    /** DFS for an exact bone name. Returns the root→target path, or null if absent. */
    private static List<Bone> findPath(Bone root, String targetName) {
        int visited = 0;
        Set<Bone> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Deque<List<Bone>> stack = new ArrayDeque<>();
        List<Bone> rootPath = new ArrayList<>();
        rootPath.add(root);
        stack.push(rootPath);
        seen.add(root);

        while (!stack.isEmpty()) {
            // Counts popped paths; past the cap the search gives up with null even if the target
            // lies deeper.
            if (++visited > MAX_NODES) return null;
            List<Bone> path = stack.pop();
            Bone current = path.get(path.size() - 1);
            Map<String, Bone> children = current.getChildren();
            if (children == null) continue;

            for (Map.Entry<String, Bone> entry : children.entrySet()) {
                Bone child = entry.getValue();
                if (child == null) continue;
                // The name is tested before the seen check, and the first hit in DFS order wins,
                // which need not be the shallowest.
                if (targetName.equals(entry.getKey())) {
                    List<Bone> childPath = new ArrayList<>(path);
                    childPath.add(child);
                    return childPath;
                }
                // The identity set keeps a bone that is reachable twice, or a cycle, from being
                // expanded again.
                if (!seen.add(child)) continue;
                List<Bone> childPath = new ArrayList<>(path);
                childPath.add(child);
                stack.push(childPath);
            }
        }
        return null;
    }

    /** Deepest bone whose name contains every token group; ties keep the first match found. */
    private static List<Bone> findDeepestFuzzy(Bone root, List<String[]> requiredTokenGroups) {
        int visited = 0;
        Set<Bone> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Deque<List<Bone>> stack = new ArrayDeque<>();
        List<Bone> rootPath = new ArrayList<>();
        rootPath.add(root);
        stack.push(rootPath);
        seen.add(root);

        List<Bone> best = null;
        // Unlike findPath, hitting the cap keeps the best match found so far.
        while (!stack.isEmpty() && ++visited <= MAX_NODES) {
            List<Bone> path = stack.pop();
            Bone current = path.get(path.size() - 1);
            Map<String, Bone> children = current.getChildren();
            if (children == null) continue;

            for (Map.Entry<String, Bone> entry : children.entrySet()) {
                Bone child = entry.getValue();
                if (child == null || !seen.add(child)) continue;
                List<Bone> childPath = new ArrayList<>(path);
                childPath.add(child);
                // Only the bone name is lowercased; tokens are compared as given, so an uppercase
                // token never matches. A null name becomes "".
                String name = entry.getKey() == null ? "" : entry.getKey().toLowerCase(Locale.ROOT);
                // Strictly greater, so among equally deep matches the first one found is kept.
                if (matchesAllGroups(name, requiredTokenGroups) && (best == null || childPath.size() > best.size())) {
                    best = childPath;
                }
                stack.push(childPath);
            }
        }
        return best;
    }

    /**
     * An empty group list matches every bone; an empty token array inside it matches none.
     */
    private static boolean matchesAllGroups(String name, List<String[]> requiredTokenGroups) {
        for (String[] group : requiredTokenGroups) {
            boolean matchesGroup = false;
            for (String token : group) {
                if (name.contains(token)) { matchesGroup = true; break; }
            }
            if (!matchesGroup) return false;
        }
        return true;
    }

    /** Walk every descendant span of {@code path} (capped by depth/count) and return the farthest-reaching. */
    private static List<Bone> extendToFarthest(PoseStack matrixStack, List<Bone> path) {
        matrixStack.pushPose();
        for (Bone bone : path) bone.transform(matrixStack);
        // The anchor tip's position in the current pose space; candidate suffixes are measured
        // from here.
        Vector3f origin = matrixStack.last().pose().transformPosition(new Vector3f(0, 0, 0));

        List<Bone> best = path;
        float bestDist = -1f;

        Deque<List<Bone>> stack = new ArrayDeque<>();
        stack.push(new ArrayList<>());
        int visited = 0;
        // At most 64 suffixes are tried, the empty one included; with the size check below a
        // suffix grows to at most 9 bones.
        while (!stack.isEmpty() && visited++ < 64) {
            List<Bone> suffix = stack.pop();
            matrixStack.pushPose();
            for (Bone bone : suffix) bone.transform(matrixStack);
            Vector3f here = matrixStack.last().pose().transformPosition(new Vector3f(0, 0, 0));
            float dist = here.distance(origin);
            // The empty suffix scores 0 against -1, so the result is never shorter than path; ties
            // keep the earlier candidate.
            if (dist > bestDist) {
                bestDist = dist;
                List<Bone> candidate = new ArrayList<>(path);
                candidate.addAll(suffix);
                best = candidate;
            }

            Bone current = suffix.isEmpty() ? path.get(path.size() - 1) : suffix.get(suffix.size() - 1);
            Map<String, Bone> children = current.getChildren();
            // Popped before children are queued; each suffix replays its full transform from the
            // path tip on its own push.
            matrixStack.popPose();
            if (children == null || suffix.size() > 8) continue;
            for (Bone child : children.values()) {
                if (child == null) continue;
                List<Bone> next = new ArrayList<>(suffix);
                next.add(child);
                stack.push(next);
            }
        }
        // Balances the push at the top, leaving the caller's stack unchanged.
        matrixStack.popPose();
        return best;
    }

    /** Compose the bone walk into the state map. Caller's model-root transform is already on the stack. */
    private static void publish(PoseStack matrixStack, Map<String, MatrixWrapper> state, List<Bone> path, String locatorName, String rotationLocatorName) {
        // Cache the root reference frame; the rotation locator is stored relative to it.
        Matrix4f base = rotationLocatorName == null ? null : new Matrix4f(matrixStack.last().pose());
        matrixStack.pushPose();
        for (Bone bone : path) bone.transform(matrixStack);
        if (base != null) {
            state.computeIfAbsent(rotationLocatorName, k -> new MatrixWrapper())
                    .updateMatrix(base.invert().mul(matrixStack.last().pose()));
        }
        // Flip the X and Y axes for the published locator.
        matrixStack.pushPose();
        // Negating X and Y is a 180° turn about Z: the determinant stays +1, so handedness is
        // preserved.
        matrixStack.scale(-1f, -1f, 1f);
        state.computeIfAbsent(locatorName, k -> new MatrixWrapper()).updateMatrix(matrixStack.last().pose());
        matrixStack.popPose();
        // The two pops balance the pushes above, so the caller's stack ends where it began.
        matrixStack.popPose();
    }
}
