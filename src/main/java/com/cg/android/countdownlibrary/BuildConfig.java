package com.cg.android.countdownlibrary;

/**
 * Library build configuration, with the same values as the app's BuildConfig.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cg.android.countdownlibrary";
  public static final String BUILD_TYPE = "release";
}
