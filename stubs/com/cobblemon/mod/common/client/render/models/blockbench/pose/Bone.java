// Stand-in for Cobblemon's model Bone, not the mod's class: a named tree of bones, each offset from its parent.
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

public class Bone {
    private final Map<String, Bone> children = new LinkedHashMap<>();
    private final float x, y, z;

    public Bone(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Adds {@code child} under {@code name} and returns it. */
    public Bone addChild(String name, Bone child) {
        children.put(name, child);
        return child;
    }

    public Map<String, Bone> getChildren() {
        return children;
    }

    public void transform(PoseStack poseStack) {
        poseStack.translate(x, y, z);
    }
}
