package com.lorrono.camera.request;

/** Easing of a blend in or out. */
public enum Curve { SMOOTHSTEP }
