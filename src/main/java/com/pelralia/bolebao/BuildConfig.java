package com.pelralia.bolebao;

// This is the source folder contains build specific codes.
public final class BuildConfig {
    /** Whether it is build for debug.
     *  Note: YOU MUST SET IT TO FALSE, WHEN RELEASING! */
    public static final boolean DEBUG = true;
}
