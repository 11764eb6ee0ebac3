package com.caltarex.stetho;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.caltarex.stetho";
  public static final String LIBRARY_PACKAGE_NAME = "com.caltarex.stetho";
  public static final String BUILD_TYPE = "googleRelease";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
