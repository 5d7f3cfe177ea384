/*
 * Checks the camera facade against a recording arbiter. With no arbiter, or one that throws or
 * returns null, every call falls back to REJECTED, null or false. Built-in helpers fill channel,
 * priority and flags in fixed ways, and impulses and queries pass through unchanged. The facade
 * holds one arbiter across tests, so it is cleared after each.
 */
package com.lorrono.camera.request;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CameraRequestsTest {

    /** Keeps what the facade hands it; {@code fail} makes every call throw. */
    static class RecordingArbiter implements Arbiter {
        final List<Object> got = new ArrayList<>();
        /**
         * A distinct handle object, so assertSame can tell it from REJECTED.
         */
        final Handle handle = () -> {};
        final AimRay ray = new AimRay(new Vec3(0, 0, 0), new Vec3(0, 0, 1));
        boolean healthy = true;
        boolean fail;

        /**
         * Records before throwing, so calls that fail are still counted by the tests.
         */
        void check(Object call) {
            got.add(call);
            if (fail) throw new IllegalStateException("broken arbiter");
        }

        public boolean healthy() {
            check("healthy");
            return healthy;
        }

        public Handle submit(CameraRequest request) {
            check(request);
            return handle;
        }

        public void shake(String source, float trauma, Vec3 origin, float radius) {
            check(List.of("shake", source, trauma, origin, radius));
        }

        public void fovKick(String source, float multiplier, int ticks) {
            check(List.of("fovKick", source, multiplier, ticks));
        }

        public AimRay aimRay() {
            check("aimRay");
            return ray;
        }

        public boolean bodyFollowsMovement() {
            check("bodyFollowsMovement");
            return true;
        }
    }

    private final RecordingArbiter arbiter = new RecordingArbiter();

    @AfterEach
    void unregister() {
        // Without this reset the registered arbiter would leak into the next test.
        CameraRequests.registerArbiter(null);
    }

    private CameraRequest last() {
        return (CameraRequest) arbiter.got.get(arbiter.got.size() - 1);
    }

    @Test
    void withoutArbiterEveryCallDegrades() {
        CameraRequests.registerArbiter(null);
        assertFalse(CameraRequests.available());
        assertSame(Handle.REJECTED, CameraRequests.submit(CameraRequest.builder("test").build()));
        assertSame(Handle.REJECTED, CameraRequests.lockOn("test", null, 5));
        assertNull(CameraRequests.aimRay());
        assertFalse(CameraRequests.bodyFollowsMovement());
    }

    @Test
    void registeredArbiterReceivesRequestsAndDecidesAvailability() {
        assertTrue(CameraRequests.registerArbiter(arbiter));
        // Registering the arbiter already in place returns false.
        assertFalse(CameraRequests.registerArbiter(arbiter));
        CameraRequest request = CameraRequest.builder("test").build();
        assertSame(arbiter.handle, CameraRequests.submit(request));
        assertSame(request, last());
        assertSame(Handle.REJECTED, CameraRequests.submit(null));
        assertTrue(CameraRequests.available());
        // Availability asks the arbiter each time rather than caching the first answer.
        arbiter.healthy = false;
        assertFalse(CameraRequests.available());
    }

    @Test
    void brokenArbiterNeverReachesTheCaller() {
        CameraRequests.registerArbiter(new RecordingArbiter() {
            public Handle submit(CameraRequest request) {
                // A null handle from the arbiter is replaced by REJECTED before reaching the
                // caller.
                return null;
            }
        });
        assertSame(Handle.REJECTED, CameraRequests.submit(CameraRequest.builder("test").build()));

        CameraRequests.registerArbiter(arbiter);
        arbiter.fail = true;
        assertFalse(CameraRequests.available());
        assertSame(Handle.REJECTED, CameraRequests.roll("test", () -> 1f));
        CameraRequests.shake("test", 1f, new Vec3(0, 0, 0), 4f);
        CameraRequests.fovKick("test", 1.2f, 10);
        assertNull(CameraRequests.aimRay());
        assertFalse(CameraRequests.bodyFollowsMovement());
        // Six calls, six records: available, roll, shake, fovKick, aimRay and bodyFollowsMovement
        // each reach the arbiter exactly once. roll therefore submits without a prior health
        // check, and every exception is caught by the facade.
        assertEquals(6, arbiter.got.size());
    }

    @Test
    void builtInRowsSetChannelPriorityFlagsAndSettings() {
        CameraRequests.registerArbiter(arbiter);
        Entity target = new Entity(new Level(), new Vec3(1, 2, 3));

        CameraRequests.lockOn("test", target, 12);
        CameraRequest lock = last();
        assertEquals(List.of(Channel.LOOK, 400, Set.of(Flag.DETACHED), 12), List.of(lock.channel(), lock.priority(), lock.flags(), lock.blendInTicks()));
        assertSame(target, lock.lookTarget());

        List<Entity> crowd = new ArrayList<>(List.of(target));
        CameraRequests.frame("test", crowd, 0.5f);
        // Clearing the caller's list after the call must not empty the request's targets.
        crowd.clear();
        CameraRequest frame = last();
        assertEquals(List.of(Channel.FRAMING, 400, Set.of(), List.of(target), 0.5f),
                List.of(frame.channel(), frame.priority(), frame.flags(), frame.frameTargets(), frame.frameWeight()));

        FloatSupplier degrees = () -> 15f;
        CameraRequests.roll("test", degrees);
        CameraRequest roll = last();
        assertEquals(List.of(Channel.ROLL, 200, true), List.of(roll.channel(), roll.priority(), roll.heartbeat()));
        assertSame(degrees, roll.roll());

        Supplier<Vec3> anchor = () -> new Vec3(0, 70, 0);
        // freeLook sets both the free-look and the mouse-consuming fields of the tripod request
        // alike.
        for (boolean freeLook : new boolean[]{true, false}) {
            CameraRequests.tripod("test", anchor, freeLook);
            CameraRequest tripod = last();
            assertEquals(List.of(Channel.POSE, 600, Set.of(Flag.DETACHED), freeLook, freeLook), List.of(tripod.channel(),
                    tripod.priority(), tripod.flags(), tripod.freeLook(), tripod.consumesMouse()));
            assertSame(anchor, tripod.anchor());
        }
    }

    @Test
    void impulsesAndQueriesReachTheArbiter() {
        CameraRequests.registerArbiter(arbiter);
        Vec3 origin = new Vec3(1, 2, 3);
        CameraRequests.shake("test", 0.7f, origin, 8f);
        CameraRequests.fovKick("test", 1.3f, 5);
        assertEquals(List.of(List.of("shake", "test", 0.7f, origin, 8f), List.of("fovKick", "test", 1.3f, 5)), arbiter.got);
        assertSame(arbiter.ray, CameraRequests.aimRay());
        assertTrue(CameraRequests.bodyFollowsMovement());
    }
}
