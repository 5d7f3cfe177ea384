package com.lorrono.camera.request;

import net.minecraft.world.phys.Vec3;

/**
 * A ray describing where the camera currently aims, as resolved by the arbiter.
 *
 * @param origin    the camera position
 * @param direction the look direction
 */
public record AimRay(Vec3 origin, Vec3 direction) {}
