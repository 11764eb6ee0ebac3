package com.caltarex.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.caltarex.core";
    @Deprecated
    public static final String APPLICATION_ID = "com.caltarex.core";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "vertex";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String[] AlohaHosts = {"localhost", "api.browser.example"};
}
