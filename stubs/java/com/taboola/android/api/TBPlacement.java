// Plain stand-in for TBPlacement of the recommendation-ad SDK (not served, an ad service).
package com.taboola.android.api;

import java.util.List;

public class TBPlacement {
    private final String name;
    private final List<TBRecommendationItem> items;

    TBPlacement(String name, List<TBRecommendationItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<TBRecommendationItem> getItems() {
        return items;
    }
}
