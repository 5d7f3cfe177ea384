package com.lorrono.camera.request;

/** The part of the camera a request claims. */
public enum Channel { POSE, LOOK, FRAMING, ROLL }
