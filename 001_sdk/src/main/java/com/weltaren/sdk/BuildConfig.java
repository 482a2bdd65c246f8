package com.weltaren.sdk;

/**
 * Build metadata for the WeltaRen Android SDK.
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.weltaren.sdk";
    public static final String SDK_VERSION = "0.2.0";
    public static final String BUILD_TYPE = "release";
}
