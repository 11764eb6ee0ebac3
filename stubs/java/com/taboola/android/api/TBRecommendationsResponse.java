// Plain stand-in for TBRecommendationsResponse of the recommendation-ad SDK (not served, an ad
// service).
package com.taboola.android.api;

import java.util.Map;

public class TBRecommendationsResponse {
    private final Map<String, TBPlacement> placementsMap;

    TBRecommendationsResponse(Map<String, TBPlacement> placementsMap) {
        this.placementsMap = placementsMap;
    }

    public Map<String, TBPlacement> getPlacementsMap() {
        return placementsMap;
    }
}
