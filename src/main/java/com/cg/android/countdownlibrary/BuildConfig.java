package com.cg.android.countdownlibrary;

/**
 * Library build configuration, with the same values as the app's BuildConfig.
 */
public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
}
