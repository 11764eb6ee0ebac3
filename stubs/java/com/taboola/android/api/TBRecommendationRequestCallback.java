// Plain stand-in for TBRecommendationRequestCallback of the recommendation-ad SDK (not served, an ad
// service).
package com.taboola.android.api;

public interface TBRecommendationRequestCallback {
    void onRecommendationsFetched(TBRecommendationsResponse response);

    void onRecommendationsFailed(Throwable throwable);
}
