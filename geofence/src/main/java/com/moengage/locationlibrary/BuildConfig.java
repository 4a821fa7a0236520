package com.moengage.locationlibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.moengage.locationlibrary";
  public static final String BUILD_TYPE = "release";
  public static final String MOENGAGE_GEOFENCE_VERSION = "1.2.1";
}
