/*
 * Wraps a Taboola ad that holds two recommendations as a MoPub native ad. loadAd builds a
 * DoubleTaboolaNativeAd with this object as its listener, and that ad's load result reaches MoPub
 * through onAdLoaded or onAdLoadingError. After MoPub binds a view, prepare subscribes to the
 * provider's click events and starts an ImpressionTracker on the view. The tracker reads the
 * thresholds below and calls recordImpression, which notifies MoPub. Clicks arrive either directly
 * through onAdClicked or as provider-wide events filtered by item id, and destroy undoes what
 * prepare set up.
 */
package com.mopub.ads

import android.view.View
import com.caltarex.ads.model.DoubleTaboolaNativeAd
import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.ads.provider.TaboolaRecommndationsClickListener
import com.caltarex.baseads.api.AdListener
import com.caltarex.loggers.log
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.CustomEventNative
import com.mopub.nativeads.ImpressionInterface
import com.mopub.nativeads.ImpressionTracker
import com.mopub.nativeads.NativeErrorCode
import com.taboola.android.api.TBRecommendationItem

/**
 * Create custom ads,and pass data from them over to MoPub.
 */
class DoubleTaboolaMoPubNativeAd(
    private val placement: String,
    private val taboolaRecommendationsProvider: TaboolaRecommendationsProvider,
    private val customEventNativeListener: CustomEventNative.CustomEventNativeListener,
) : BaseNativeAd(), TaboolaRecommndationsClickListener, AdListener, ImpressionInterface {

    /**
     * Null until loadAd runs; getRecommendations and click matching both read it.
     */
    private var doubleTaboolaAd: DoubleTaboolaNativeAd? = null
    private var impressionTracker: ImpressionTracker? = null
    /**
     * Read and set through isImpressionRecorded and setImpressionRecorded, and nothing in this
     * class resets it to false.
     */
    private var impressionRecorded = false
    private val impressionMinTimeViewed: Int = MIN_TIME_VIEWED

    private val impressionMinVisiblePx: Int = MIN_VISIBLE_PX

    private val impressionMinPercentageViewed: Int = MIN_PERCENTAGE_VIEWED

    override fun isImpressionRecorded(): Boolean {
        return impressionRecorded
    }

    override fun setImpressionRecorded() {
        impressionRecorded = true
    }

    fun loadAd() {
        // Each call replaces any earlier ad object, and passing this makes this class receive the
        // load callbacks.
        doubleTaboolaAd = DoubleTaboolaNativeAd(placement, taboolaRecommendationsProvider, this)
        doubleTaboolaAd?.loadAd()
    }

    fun getRecommendations(): Pair<TBRecommendationItem, TBRecommendationItem> {
        // Pairs the first two entries of nativeAds and ignores any further entries; it throws if
        // loadAd has not run, nativeAds is null or the list has fewer than two items, e.g. a
        // one-item list gives null at index 1.
        return doubleTaboolaAd?.nativeAds?.getOrNull(0)
            ?.let { first ->
                doubleTaboolaAd?.nativeAds?.getOrNull(1)?.let { second ->
                    first to second
                }
            } ?: throw Exception("Cannot return recommendation for Taboola ad")
    }

    /**
     * Taboola's own impression callback is ignored; MoPub hears of impressions only through
     * recordImpression.
     */
    override fun onAdImpression() = Unit

    override fun recordImpression(view: View?) {
        log("Record impression for DoubleTaboolaMoPubNativeAd")
        notifyAdImpressed()
    }

    override fun onAdClicked() {
        notifyAdClicked()
    }

    override fun prepare(view: View) {
        // The provider broadcasts clicks for every Taboola item, so this registration is paired
        // with the remove in destroy.
        taboolaRecommendationsProvider.onTaboolaAdClickedObservable.add(this)
        // The tracker gets its visibility and time thresholds from this object through the
        // ImpressionInterface getters below.
        impressionTracker = ImpressionTracker(view.context).also { tracker ->
            tracker.addView(view, this)
        }
    }

    override fun clear(view: View) {
        impressionTracker?.removeView(view)
    }

    override fun destroy() {
        taboolaRecommendationsProvider.onTaboolaAdClickedObservable.remove(this)
        impressionTracker?.clear()
        impressionTracker?.destroy()
        impressionTracker = null
    }

    override fun onTaboolaAdClicked(itemId: String) {
        val taboolaAdItems = doubleTaboolaAd
        // A null ad makes the comparison false, so clicks before loading or on other ads' items
        // never notify MoPub.
        if (taboolaAdItems?.hasId(itemId) == true) {
            notifyAdClicked()
        }
    }

    override fun getImpressionMinTimeViewed(): Int {
        return impressionMinTimeViewed
    }

    override fun getImpressionMinVisiblePx(): Int? {
        return impressionMinVisiblePx
    }

    override fun getImpressionMinPercentageViewed(): Int {
        return impressionMinPercentageViewed
    }

    override fun onAdLoaded() {
        // Hands this wrapper to MoPub as the loaded ad, so MoPub can later call prepare on it.
        customEventNativeListener.onNativeAdLoaded(this)
    }

    override fun onAdLoadingError() {
        customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED)
    }

    /**
     * Shared thresholds: the view must stay visible for 1000 ms with at least 50 percent shown.
     */
    private companion object {
        private const val MIN_TIME_VIEWED = 1000
        private const val MIN_VISIBLE_PX = -1
        private const val MIN_PERCENTAGE_VIEWED = 50
    }
}
