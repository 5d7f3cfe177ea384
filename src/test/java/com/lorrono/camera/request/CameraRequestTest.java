/*
 * Checks the request builder's defaults, that negative blend times are clamped to zero and that a
 * built request is a snapshot unaffected by later builder calls.
 */
package com.lorrono.camera.request;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CameraRequestTest {

    @Test
    void builderDefaults() {
        CameraRequest r = CameraRequest.builder("test").build();
        assertEquals(List.of(Channel.POSE, 0, CameraRequest.UNTIL_RELEASED, 6, Curve.SMOOTHSTEP, 8, Curve.SMOOTHSTEP, Cede.SUSPEND),
                List.of(r.channel(), r.priority(), r.durationTicks(), r.blendInTicks(), r.blendInCurve(),
                        r.blendOutTicks(), r.blendOutCurve(), r.cede()));
        assertEquals(List.of(Set.of(), List.of(), 1f, 1f, Map.of()),
                List.of(r.flags(), r.frameTargets(), r.frameWeight(), r.fovMultiplier(), r.extras()));
    }

    @Test
    void blendTicksClampAtZero() {
        // -3 and -1 both become 0, and a null curve is accepted for blend-out.
        CameraRequest r = CameraRequest.builder("test").blendIn(-3, Curve.SMOOTHSTEP).blendOut(-1, null).build();
        assertEquals(0, r.blendInTicks());
        assertEquals(0, r.blendOutTicks());
    }

    @Test
    void laterBuilderCallsLeaveABuiltRequestAlone() {
        Entity target = new Entity(new Level(), new Vec3(0, 0, 0));
        List<Entity> targets = new ArrayList<>(List.of(target));
        CameraRequest.Builder builder = CameraRequest.builder("test").frame(targets, 1f).extra("k", 1);
        CameraRequest r = builder.build();

        // Changing the caller's list, then adding a flag, overwriting an extra and raising the
        // priority on the builder, must leave r as built.
        targets.add(new Entity(new Level(), new Vec3(0, 0, 0)));
        builder.require(Flag.DETACHED).extra("k", 2).extra("other", 3).priority(9);

        assertEquals(List.of(target), r.frameTargets());
        assertEquals(Set.of(), r.flags());
        assertEquals(Map.of("k", 1), r.extras());
        assertEquals(0, r.priority());
        // The builder itself keeps collecting, so the next build carries the flag.
        assertEquals(Set.of(Flag.DETACHED), builder.build().flags());
    }
}
