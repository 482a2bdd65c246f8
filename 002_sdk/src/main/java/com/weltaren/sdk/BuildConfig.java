package com.weltaren.sdk;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.weltaren.sdk";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "0.1.6";
}
