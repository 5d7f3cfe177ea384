/*
 * Drives the anchor engine over a fixed bone tree holding one authored locator, mouth. The tests
 * check where anchors land and how the chain, the fuzzy search and the farthest-descendant
 * extension choose a bone. They also check when earlier results are dropped and what diagnostics
 * record. Each call but one uses a fresh pose stack, so expected positions are plain sums of bone
 * offsets from the root.
 */
package com.lorrono.boneanchor;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class BoneAnchorEngineTest {

    // root ─ body (0,4,0) ─ neck (0,3,1)
    //      └ tail_base (0,0,-2) ┬ tail_mid (0,0,-3) ─ tail_fin (0,1,-2)
    //                           └ spike (0,0.5,0)
    private final Bone root = new Bone(0, 0, 0);
    /**
     * mouth is the one locator the model already has; requests naming it exercise the bail path.
     */
    private final Map<String, MatrixWrapper> state = new HashMap<>();

    BoneAnchorEngineTest() {
        root.addChild("body", new Bone(0, 4, 0)).addChild("neck", new Bone(0, 3, 1));
        Bone base = root.addChild("tail_base", new Bone(0, 0, -2));
        base.addChild("tail_mid", new Bone(0, 0, -3)).addChild("tail_fin", new Bone(0, 1, -2));
        base.addChild("spike", new Bone(0, 0.5f, 0));
        state.put("mouth", new MatrixWrapper());
    }

    /**
     * Every request from here publishes under cf_a, with cf_a_rot as its root-relative twin, and
     * bails on native locators.
     */
    private static BoneAnchorRequest request(List<String> chain, List<String[]> fuzzy, boolean extend) {
        return new BoneAnchorRequest("cf_a", "cf_a_rot", chain, fuzzy, extend, true);
    }

    private void process(BoneAnchorRequest request, Entity entity) {
        BoneAnchorEngine.process(new PoseStack(), root, state, request, entity);
    }

    private Vector3f at(String locator) {
        return state.get(locator).getMatrix().getTranslation(new Vector3f());
    }

    /**
     * neck sits at (0,4,0) + (0,3,1) = (0,7,1). With the outer 10 on x, the anchor becomes
     * translate(10,7,1) with x and y flipped, while the rotation locator leaves the outer
     * transform out and keeps only (0,7,1).
     */
    @Test
    void chainEntryPublishesFlippedLocatorAndRootRelativeRotation() {
        PoseStack poses = new PoseStack();
        poses.translate(10, 0, 0);
        PoseStack.Pose before = poses.last();
        BoneAnchorEngine.process(poses, root, state, request(List.of("head", "neck"), null, false));

        Matrix4f locator = new Matrix4f().translate(10, 7, 1).scale(-1, -1, 1);
        assertTrue(locator.equals(state.get("cf_a").getMatrix(), 1e-5f), () -> "" + state.get("cf_a").getMatrix());
        assertTrue(new Matrix4f().translate(0, 7, 1).equals(state.get("cf_a_rot").getMatrix(), 1e-5f));
        // The engine must push and pop around its work: the caller's top pose stays the same
        // object with its matrix unchanged.
        assertSame(before, poses.last());
        assertEquals(new Matrix4f().translate(10, 0, 0), before.pose());
    }

    @Test
    void nativeLocatorInChainBailsAndDropsEarlierEntries() {
        // The first call publishes cf_a at neck. The second finds mouth first and bails, which
        // also removes the earlier cf_a and cf_a_rot but leaves the authored mouth alone.
        process(request(List.of("neck"), null, false), null);
        process(request(List.of("mouth", "neck"), null, false), null);
        assertFalse(state.containsKey("cf_a"));
        assertFalse(state.containsKey("cf_a_rot"));
        assertTrue(state.containsKey("mouth"));
    }

    @Test
    void chainMissFallsToDeepestBoneMatchingEveryTokenGroup() {
        // head is missing, so the groups decide: tail_base and tail_mid both contain tail and one
        // of mid or base. The deeper one, tail_mid, wins at (0,0,-2) + (0,0,-3) = (0,0,-5).
        process(request(List.of("head"), List.<String[]>of(new String[]{"tail"}, new String[]{"mid", "base"}), false), null);
        assertEquals(new Vector3f(0, 0, -5), at("cf_a"));
    }

    @Test
    void extendToFarthestPrefersFuzzyAndContinuesToTheFarthestDescendant() {
        // neck exists in the chain, yet with extension on, the fuzzy match tail_base is taken. Its
        // farthest descendant is tail_fin at (0,0,-2) + (0,0,-3) + (0,1,-2) = (0,1,-7), beating
        // spike at (0,0.5,-2).
        process(request(List.of("neck"), List.<String[]>of(new String[]{"base"}), true), null);
        assertEquals(new Vector3f(0, 1, -7), at("cf_a"));
    }

    @Test
    void fullMissDropsEarlierEntry() {
        process(request(List.of("neck"), null, false), null);
        // wing matches no bone, and a complete miss clears the anchor published by the call
        // before.
        process(request(List.of("head"), List.<String[]>of(new String[]{"wing"}), false), null);
        assertFalse(state.containsKey("cf_a"));
    }

    @Test
    void diagnosticsRecordWatchedEntitiesOnly() {
        Entity watched = new Entity(new Level(), new Vec3(0, 0, 0));
        Entity unwatched = new Entity(new Level(), new Vec3(0, 0, 0));
        BoneAnchorDiagnostics.watch(watched);

        process(new BoneAnchorRequest("cf_chain", null, List.of("head", "neck"), null, false, true), watched);
        process(new BoneAnchorRequest("cf_fuzzy", null, null, List.<String[]>of(new String[]{"fin"}), false, true), watched);
        process(new BoneAnchorRequest("cf_native", null, List.of("mouth"), null, false, true), watched);
        process(new BoneAnchorRequest("cf_miss", null, List.of("head"), null, false, true), watched);
        process(new BoneAnchorRequest("cf_chain", null, List.of("neck"), null, false, true), unwatched);

        // A chain hit records the bone and its chain index; a fuzzy hit records kind BONE with no
        // name and index -1. A native locator records its name at its chain index, and a miss
        // records NOT_FOUND.
        assertEquals(List.of(BoneAnchorDiagnostics.Kind.BONE, "neck", 1), fields(watched, "cf_chain"));
        assertEquals(Arrays.asList(BoneAnchorDiagnostics.Kind.BONE, null, -1), fields(watched, "cf_fuzzy"));
        assertEquals(List.of(BoneAnchorDiagnostics.Kind.NATIVE_LOCATOR, "mouth", 0), fields(watched, "cf_native"));
        assertEquals(Arrays.asList(BoneAnchorDiagnostics.Kind.NOT_FOUND, null, -1), fields(watched, "cf_miss"));
        assertNull(BoneAnchorDiagnostics.get(unwatched, "cf_chain"));

        // Unwatching also discards what was recorded for that entity.
        BoneAnchorDiagnostics.unwatch(watched);
        assertNull(BoneAnchorDiagnostics.get(watched, "cf_chain"));
    }

    /**
     * Arrays.asList is needed because List.of rejects the null bone names the fuzzy and miss cases
     * return.
     */
    private static List<Object> fields(Entity entity, String locator) {
        BoneAnchorDiagnostics.Info info = BoneAnchorDiagnostics.get(entity, locator);
        return Arrays.asList(info.kind(), info.boneName(), info.chainIndex());
    }
}
