package com.weltaren.sdk;

/**
 * Build constants.
 */
public final class BuildConfig {

    public static final String LIBRARY_PACKAGE_NAME = "com.weltaren.sdk";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";

    /**
     * SDK version string.
     */
    public static final String SDK_VERSION = "0.0.41";
}
