package com.caltarex.browser.lite;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.caltarex.vertexsurf";
    public static final String BUILD_TYPE = "googleRelease";
    public static final String FLAVOR = "vertex";
    public static final int VERSION_CODE = 119334;
    public static final String VERSION_NAME = "1.3.3.0";
    public static final String AlohaFullVersion = "2.7.0.3";
    public static final String AmplitudeStore = "gp";
    public static final String APPLICATION_BUILD = "Vertex";
    public static final Boolean IsChineseStore = false;
    public static final Boolean IsVpnLongTapHintEnabled = BuildConfig.IsChineseStore;
    public static final String VersionType = "vertex";
    public static final String[] countries = { "ru", "by", "kz", "kg", "md", "am", "az", "tj", "tm", "uz", "cn", "br", "us", "de", "fr", "nl", "au", "es", "it", "gb", "ca", "in" };
    public static final String VpnCrossPromoLink = "https://play.google.com/store/apps/details?id=com.caltarex.vpn&referrer=af_tranid%3DkV5Ac3__rMrZzbvfiQIZLg%26pid%3DCrossPromo%26c%3DVertex";
}
