package com.lorrono.camera.request;

/**
 * A submitted request's claim on the camera, as handed back by the {@link Arbiter}.
 */
public interface Handle {

    /** What the facade returns when no arbiter took the request. Releasing it does nothing. */
    Handle REJECTED = () -> {};

    /** Ends the request. */
    void release();
}
