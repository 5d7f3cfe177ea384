package com.lorrono.boneanchor;

import java.util.List;

import net.minecraft.world.entity.Entity;

/**
 * Implemented by any description that wants to opt into named bone anchors.
 * Return one {@link BoneAnchorRequest} per locator to author on that model,
 * or an empty list to anchor nothing.
 *
 * @see BoneAnchorRequest
 */
@FunctionalInterface
public interface BoneAnchorProvider {

    /** The anchors to author for {@code entity}, or an empty list for none. */
    List<BoneAnchorRequest> anchorsFor(Entity entity);
}
