/*
 * Keeps a first-in, first-out queue of recommendation items for each placement, fixed at
 * construction.
 */
package com.caltarex.ads.provider

import com.taboola.android.api.TBRecommendationItem
import java.util.LinkedList

class TaboolaAdsStorage(val placementNames: List<String>) {

    private val adsByPlacement = mutableMapOf<String, LinkedList<TBRecommendationItem>>()

    /**
     * Only placements named here get a queue, so put, clear, get and count on other names do
     * nothing or return null or zero.
     */
    init {
        placementNames.forEach { name ->
            adsByPlacement[name] = LinkedList<TBRecommendationItem>()
        }
    }

    fun clearForPlacement(placementName: String) {
        adsByPlacement[placementName]?.clear()
    }

    /**
     * pollFirst removes and returns the oldest item, or null when the queue is empty.
     */
    fun getAdForPlacement(placementName: String) = adsByPlacement[placementName]?.pollFirst()

    fun getAvailableAdsAmount(placementName: String): Int {
        return adsByPlacement[placementName]?.size ?: 0
    }

    fun putAds(placementName: String, items: List<TBRecommendationItem>) {
        adsByPlacement[placementName]?.addAll(items)
    }
}
