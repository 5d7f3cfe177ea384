package com.lorrono.camera.request;

/** Supplies a float each time it is asked, such as a roll angle in degrees. */
@FunctionalInterface
public interface FloatSupplier {
    float getAsFloat();
}
