// Plain stand-in for Taboola of the recommendation-ad SDK (not served, an ad service): init and extra
// properties are stored only; no widget, no network.
package com.taboola.android;

import java.util.HashMap;
import java.util.Map;

public class Taboola {
    private static PublisherInfo publisherInfo;
    private static final Map<String, Object> extraProperties = new HashMap<>();

    public static void init(PublisherInfo info) {
        publisherInfo = info;
    }

    public static void setExtraProperties(Map<String, ?> properties) {
        extraProperties.putAll(properties);
    }
}
