package com.lorrono.camera.request;

/** How player input is handled while a request is active; the arbiter defines its modes. */
public enum InputMode {}
