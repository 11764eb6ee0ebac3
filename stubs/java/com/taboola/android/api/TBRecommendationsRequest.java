// Plain stand-in for TBRecommendationsRequest of the recommendation-ad SDK (not served, an ad
// service): source URL, source type and the placement requests.
package com.taboola.android.api;

import java.util.ArrayList;
import java.util.List;

public class TBRecommendationsRequest {
    private final String sourceUrl;
    private final String sourceType;
    private final List<TBPlacementRequest> placementRequests = new ArrayList<>();

    public TBRecommendationsRequest(String sourceUrl, String sourceType) {
        this.sourceUrl = sourceUrl;
        this.sourceType = sourceType;
    }

    public TBRecommendationsRequest addPlacementRequest(TBPlacementRequest placementRequest) {
        placementRequests.add(placementRequest);
        return this;
    }

    List<TBPlacementRequest> getPlacementRequests() {
        return placementRequests;
    }
}
