package com.lorrono.camera.request;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Facade over the registered {@link Arbiter}:
 *
 *   - an arbiter registers itself via {@link #registerArbiter(Arbiter)}
 *   - submit {@link CameraRequest}s → {@link Handle}s
 *   - {@link #lockOn}, {@link #frame}, {@link #roll}, {@link #tripod} — built-in
 *     requests, built the same way any external mod can build them
 *
 * The facade never throws into a caller. Without an arbiter,
 * {@link #available()} is false and every call degrades to a no-op, null,
 * false or {@link Handle#REJECTED}.
 */
public final class CameraRequests {

    /** Schema version of this API. */
    public static final int API_VERSION = 1;

    /**
     * Volatile so a replacement is seen without locking. Each method reads it once into a local,
     * so one call never reaches two different arbiters.
     */
    private static volatile Arbiter arbiter;

    private CameraRequests() {}

    /**
     * Installs the arbiter, replacing any earlier one.
     *
     * @return true if no arbiter was registered before this call
     */
    public static synchronized boolean registerArbiter(Arbiter a) {
        // Synchronized so that when two registrations race, only one of them sees true.
        // Registering null clears the arbiter, and the next registration reports true again.
        boolean first = (arbiter == null);
        arbiter = a;
        return first;
    }

    /** True when an arbiter is registered and reporting healthy. */
    public static boolean available() {
        Arbiter a = arbiter;
        if (a == null) return false;
        // A healthy() check that throws counts as unavailable rather than propagating.
        try {
            return a.healthy();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Submit a request. Never throws; a missing/broken arbiter or a null
     * request yields {@link Handle#REJECTED}.
     */
    public static Handle submit(CameraRequest request) {
        Arbiter a = arbiter;
        if (a == null || request == null) return Handle.REJECTED;
        // Throwable is caught, Errors included, so a faulty arbiter never surfaces in the caller.
        try {
            Handle h = a.submit(request);
            return h == null ? Handle.REJECTED : h;
        } catch (Throwable t) {
            return Handle.REJECTED;
        }
    }

    // ------------------------------------------------------------------
    // Built-in requests — submitted through the same path any mod can use.
    // ------------------------------------------------------------------

    /** Look toward {@code target} on the LOOK channel; requires a detached camera. */
    public static Handle lockOn(String source, Entity target, int blendInTicks) {
        return submit(CameraRequest.builder(source)
                .channel(Channel.LOOK)
                .priority(400)
                .lookAt(target)
                .blendIn(blendInTicks, Curve.SMOOTHSTEP)
                .require(Flag.DETACHED)
                .build());
    }

    /**
     * Frame multiple entities on the FRAMING channel.
     *
     * @param weight framing weight
     */
    public static Handle frame(String source, Collection<? extends Entity> targets, float weight) {
        // The collection is copied, so later changes by the caller do not reach the request. A
        // null collection frames nothing.
        return submit(CameraRequest.builder(source)
                .channel(Channel.FRAMING)
                .priority(400)
                .frame(targets == null ? List.of() : List.copyOf(targets), weight)
                .build());
    }

    /** Camera roll on the ROLL channel, kept alive by heartbeat. */
    public static Handle roll(String source, FloatSupplier degrees) {
        // Heartbeat is set, unlike the other built-in requests.
        return submit(CameraRequest.builder(source)
                .channel(Channel.ROLL)
                .priority(200)
                .roll(degrees)
                .heartbeat(true)
                .build());
    }

    /**
     * Camera anchored at {@code anchor} on the POSE channel; requires a
     * detached camera. With {@code freeLook} the request consumes the mouse.
     */
    public static Handle tripod(String source, Supplier<Vec3> anchor, boolean freeLook) {
        // The mouse is consumed only when freeLook is on, keeping the two settings tied.
        return submit(CameraRequest.builder(source)
                .channel(Channel.POSE)
                .priority(600)
                .tripod(anchor, freeLook)
                .consumesMouse(freeLook)
                .require(Flag.DETACHED)
                .build());
    }

    // ------------------------------------------------------------------
    // Impulse calls — fired once, they return no handle.
    // ------------------------------------------------------------------

    /** Trauma shake around {@code origin}. */
    public static void shake(String source, float trauma, Vec3 origin, float radius) {
        // Health is not consulted here. A registered arbiter that reports unhealthy still receives
        // the impulse.
        Arbiter a = arbiter;
        if (a == null) return;
        try {
            a.shake(source, trauma, origin, radius);
        } catch (Throwable ignored) {
        }
    }

    /** Transient FOV kick lasting {@code ticks}. */
    public static void fovKick(String source, float multiplier, int ticks) {
        Arbiter a = arbiter;
        if (a == null) return;
        try {
            a.fovKick(source, multiplier, ticks);
        } catch (Throwable ignored) {
        }
    }

    /** The ray under the camera's current resolved aim, or null when there is none or no arbiter. */
    public static AimRay aimRay() {
        Arbiter a = arbiter;
        if (a == null) return null;
        try {
            return a.aimRay();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * True when the body should follow the movement heading, false when the
     * head is free to turn even while walking. False when no arbiter is registered.
     */
    public static boolean bodyFollowsMovement() {
        Arbiter a = arbiter;
        if (a == null) return false;
        try {
            return a.bodyFollowsMovement();
        } catch (Throwable t) {
            return false;
        }
    }
}
