// Plain stand-in for TaboolaApi of the recommendation-ad SDK (not served, an ad service): it keeps no
// state and shows no ad; only the members the app calls, doing nothing.
package com.cyratra.android.api;

import java.util.Map;

public class TaboolaApi {
    private static final TaboolaApi instance = new TaboolaApi();

    public static TaboolaApi getInstance() {
        return instance;
    }

    public void setExtraProperties(Map<String, ?> extraProperties) {
    }
}
