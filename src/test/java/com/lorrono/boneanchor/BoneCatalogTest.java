/*
 * Checks that the catalog snapshots a bone tree and its authored locators only for an entity
 * requested beforehand. It also checks that one request yields one capture and that forgetting
 * cancels a pending request.
 */
package com.lorrono.boneanchor;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BoneCatalogTest {

    @Test
    void capturesOnlyRequestedEntitiesOncePerRequest() {
        Entity requested = new Entity(new Level(), new Vec3(0, 0, 0));
        Entity other = new Entity(new Level(), new Vec3(0, 0, 0));
        Bone root = new Bone(0, 0, 0);
        root.addChild("body", new Bone(0, 1, 0)).addChild("neck", new Bone(0, 1, 0));
        root.addChild("tail", new Bone(0, 0, -1)).addChild("tip", new Bone(0, 0, -1));
        Map<String, MatrixWrapper> state = new LinkedHashMap<>();
        for (String name : List.of("mouth", "cf_neck", "eye")) state.put(name, new MatrixWrapper());

        BoneCatalog.request(requested);
        // other was never requested, so this capture is skipped and get stays null.
        BoneCatalogAccess.captureIfRequested(other, root, state);
        BoneCatalogAccess.captureIfRequested(requested, root, state);

        assertNull(BoneCatalog.get(other));
        BoneCatalog.Snapshot snapshot = BoneCatalog.get(requested);
        // Bones are listed level by level in insertion order: top-level bones carry an empty
        // parent and depth 1, their children depth 2.
        assertEquals(List.of(new BoneCatalog.BoneInfo("body", "", 1), new BoneCatalog.BoneInfo("tail", "", 1),
                new BoneCatalog.BoneInfo("neck", "body", 2), new BoneCatalog.BoneInfo("tip", "tail", 2)), snapshot.bones());
        // Sorted, and the cf_neck entry is left out even though it is in the map.
        assertEquals(List.of("eye", "mouth"), snapshot.nativeLocators());

        root.addChild("wing", new Bone(1, 0, 0));
        // The request was used up by the previous capture, so the new wing bone is not seen and
        // the same snapshot object remains.
        BoneCatalogAccess.captureIfRequested(requested, root, state);
        assertSame(snapshot, BoneCatalog.get(requested));

        BoneCatalog.request(requested);
        // Forgetting after a fresh request drops both the pending request and the old snapshot.
        BoneCatalog.forget(requested);
        BoneCatalogAccess.captureIfRequested(requested, root, state);
        assertNull(BoneCatalog.get(requested));
    }
}
