package com.lorrono.camera.request;

/** Camera state a request requires. */
public enum Flag { DETACHED }
