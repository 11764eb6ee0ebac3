package com.caltarex.vpncore;

public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.caltarex.vpncore";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "vertex";
    public static final String LIBRARY_PACKAGE_NAME = "com.caltarex.vpncore";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.0.13";
}
