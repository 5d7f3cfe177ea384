package com.lorrono.camera.request;

/** What a request does when a higher-priority one takes its channel. */
public enum Cede { SUSPEND }
