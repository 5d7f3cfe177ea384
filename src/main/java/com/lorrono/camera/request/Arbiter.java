package com.lorrono.camera.request;

import net.minecraft.world.phys.Vec3;

/**
 * The one camera. An arbiter resolves the submitted requests and drives the
 * camera. Callers never reference an implementation: they reference only
 * {@link CameraRequests}, with which an implementation registers itself via
 * {@link CameraRequests#registerArbiter(Arbiter)}.
 *
 * The facade guards every call into these methods.
 */
public interface Arbiter {

    /** @return true if this implementation is actually working, not merely present. */
    boolean healthy();

    /** Submit a request. The facade turns a null result into REJECTED. */
    Handle submit(CameraRequest request);

    /**
     * Trauma shake.
     *
     * @param source who is shaking
     * @param trauma shake strength
     * @param origin world point the shake is centred on
     * @param radius falloff distance in blocks
     */
    void shake(String source, float trauma, Vec3 origin, float radius);

    /**
     * Transient FOV kick.
     *
     * @param source     who kicked
     * @param multiplier FOV multiplier
     * @param ticks      ticks until it releases
     */
    void fovKick(String source, float multiplier, int ticks);

    /** The ray under the current resolved aim, or null by default. */
    default AimRay aimRay() {
        // Implementations that do not track aim keep this null, and the facade hands it on to its
        // callers unchanged.
        return null;
    }

    /**
     * True when the body should follow the movement heading, false when the
     * head is free to turn even while walking. False by default.
     */
    default boolean bodyFollowsMovement() {
        // An implementation that does not override this leaves the head free, which matches what
        // the facade reports when no arbiter is registered.
        return false;
    }
}
