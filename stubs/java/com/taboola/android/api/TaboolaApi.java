// Plain stand-in for TaboolaApi of the recommendation-ad SDK (not served, an ad service). No-ad mode:
// fetchRecommendations answers one placement per requested name with an empty item list, and
// getNextBatchForPlacement answers the placement with no items (no fill). init, extra properties,
// placeholder and click listener are stored only; attribution clicks and clear do nothing.
package com.taboola.android.api;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaboolaApi {
    private static final TaboolaApi instance = new TaboolaApi();

    private final Map<String, Object> extraProperties = new HashMap<>();
    private TaboolaOnClickListener onClickListener;
    private Drawable imagePlaceholder;

    public static TaboolaApi getInstance() {
        return instance;
    }

    public TaboolaApi init(Context context, String publisherId, String apiKey) {
        return this;
    }

    public void setExtraProperties(Map<String, ?> properties) {
        extraProperties.putAll(properties);
    }

    public TaboolaApi setOnClickListener(TaboolaOnClickListener listener) {
        onClickListener = listener;
        return this;
    }

    public TaboolaApi setImagePlaceholder(Drawable placeholder) {
        imagePlaceholder = placeholder;
        return this;
    }

    public void fetchRecommendations(TBRecommendationsRequest request, TBRecommendationRequestCallback callback) {
        Map<String, TBPlacement> placements = new LinkedHashMap<>();
        for (TBPlacementRequest placementRequest : request.getPlacementRequests()) {
            placements.put(placementRequest.getName(), new TBPlacement(placementRequest.getName(), Collections.<TBRecommendationItem>emptyList()));
        }
        callback.onRecommendationsFetched(new TBRecommendationsResponse(placements));
    }

    public void getNextBatchForPlacement(TBPlacement placement, TBRecommendationRequestCallback callback) {
        Map<String, TBPlacement> placements = new LinkedHashMap<>();
        placements.put(placement.getName(), new TBPlacement(placement.getName(), Collections.<TBRecommendationItem>emptyList()));
        callback.onRecommendationsFetched(new TBRecommendationsResponse(placements));
    }

    public void handleAttributionClick(Context context) {
    }

    public void clear() {
    }
}
