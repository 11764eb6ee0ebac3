/*
 * Wraps a single Taboola recommendation as a MoPub native ad. loadAd creates a TaboolaNativeAd
 * whose load result reaches MoPub through onAdLoaded or onAdLoadingError. prepare registers for
 * the provider's click events and attaches an ImpressionTracker, and recordImpression notifies
 * MoPub once the tracker's thresholds are met. prepare tears down an earlier registration and
 * tracker first, so repeated binding leaves one of each. Provider-wide clicks count only when the
 * item id equals the extracted full id of this ad's recommendation.
 */
package com.mopub.ads

import android.view.View
import com.caltarex.ads.model.TaboolaNativeAd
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
import unnamed.extractFullAdId

/**
 * Create custom ads,and pass data from them over to MoPub.
 */
class TaboolaMoPubNativeAd(
    private val placement: String,
    private val taboolaRecommendationsProvider: TaboolaRecommendationsProvider,
    private val customEventNativeListener: CustomEventNative.CustomEventNativeListener,
) : BaseNativeAd(), TaboolaRecommndationsClickListener, AdListener, ImpressionInterface {

    /**
     * Null until loadAd; getRecommendation and click matching both depend on it.
     */
    private var taboolaAd: TaboolaNativeAd? = null
    private var impressionTracker: ImpressionTracker? = null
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
        // The loaded result comes back through onAdLoaded or onAdLoadingError because this object
        // is the listener.
        taboolaAd = TaboolaNativeAd(placement, taboolaRecommendationsProvider, this)
        taboolaAd?.loadAd()
    }

    fun getRecommendation(): TBRecommendationItem {
        // Throws if loadAd has not run or the ad has no recommendation yet.
        return taboolaAd?.getNativeAd() ?: throw Exception("Cannot return recommendation for Taboola ad")
    }

    /**
     * Impressions go to MoPub only through the tracker-driven recordImpression.
     */
    override fun onAdImpression() = Unit

    override fun recordImpression(view: View?) {
        log("Record impression for TaboolaMoPubNativeAd")
        notifyAdImpressed()
    }

    override fun onAdClicked() {
        notifyAdClicked()
    }

    override fun prepare(view: View) {
        // Removing before adding keeps a repeated prepare from leaving this object registered
        // twice.
        taboolaRecommendationsProvider.onTaboolaAdClickedObservable.remove(this)
        taboolaRecommendationsProvider.onTaboolaAdClickedObservable.add(this)
        // The tracker from a previous prepare is released before a new one replaces it.
        impressionTracker?.destroy()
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
        // With no ad or no recommendation the left side is null, so it never equals itemId and no
        // click is reported.
        if (taboolaAd?.getNativeAd()?.extractFullAdId() == itemId) {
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
     * The view must stay visible for 1000 ms with at least 50 percent shown.
     */
    private companion object {
        private const val MIN_TIME_VIEWED = 1000
        private const val MIN_VISIBLE_PX = -1
        private const val MIN_PERCENTAGE_VIEWED = 50
    }
}
