package com.lorrono.boneanchor;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;

import java.util.Map;

import net.minecraft.world.entity.Entity;

/**
 * Public capture hook: records a bone catalog for an entity only if one was requested.
 */
public final class BoneCatalogAccess {

    private BoneCatalogAccess() {}

    /**
     * Only entities passed to BoneCatalog.request are captured, and capture clears the request, so
     * later calls do nothing until it is renewed.
     */
    public static void captureIfRequested(Entity entity, Bone root, Map<String, MatrixWrapper> state) {
        if (BoneCatalog.isRequested(entity)) {
            BoneCatalog.capture(entity, root, state);
        }
    }
}
