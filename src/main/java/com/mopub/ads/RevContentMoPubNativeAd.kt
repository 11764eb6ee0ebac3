/*
 * Adapts an already loaded RevContent ad to MoPub's native ad contract, so there is no load step
 * here. prepare attaches an ImpressionTracker to the bound view and subscribes to the shared
 * RevContent click stream, keeping only events whose viewKey matches this ad. A matching click
 * notifies MoPub and logs the click, and recordImpression notifies MoPub and logs the impression
 * for RevContent. destroy disposes the subscription and releases the tracker.
 */
package com.mopub.ads

import android.view.View
import com.caltarex.ads.provider.RevContentOnClickListenerImpl
import com.caltarex.loggers.log
import com.caltarex.revcontent.RevContentImpressionLogger
import com.caltarex.revcontent.data.RevContentNativeAd
import com.mopub.MoPubAdClickLogger
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.ImpressionInterface
import com.mopub.nativeads.ImpressionTracker
import io.reactivex.disposables.Disposable

/**
 * Create custom ads,and pass data from them over to MoPub.
 */
class RevContentMoPubNativeAd(
    val revContentNativeAd: RevContentNativeAd,
    private val revContentOnClickListenerImpl: RevContentOnClickListenerImpl,
    private val revContentImpressionLogger: RevContentImpressionLogger,
    private val moPubAdClickLogger: MoPubAdClickLogger
) : BaseNativeAd(), ImpressionInterface {

    private var impressionTracker: ImpressionTracker? = null
    /**
     * Kept so that the next prepare or destroy can dispose the click stream subscription.
     */
    private var clickSubscription: Disposable? = null
    private var impressionRecorded = false

    override fun isImpressionRecorded(): Boolean {
        return impressionRecorded
    }

    override fun setImpressionRecorded() {
        impressionRecorded = true
    }

    override fun recordImpression(view: View?) {
        log("Record impression for RevContent")
        notifyAdImpressed()
        // MoPub is notified before the RevContent-side impression log is written.
        revContentImpressionLogger.logAdImpression(revContentNativeAd)
    }

    override fun prepare(view: View) {
        impressionTracker = ImpressionTracker(view.context).also { tracker ->
            tracker.addView(view, this)
        }
        // Each prepare disposes the previous subscription before replacing it, so only one
        // stays live.
        clickSubscription?.dispose()
        // Clicks on other RevContent ads share this stream, so only events matching this ad's
        // viewKey get through. An empty key is rejected outright, so two empty keys never count as
        // a match.
        clickSubscription =
            revContentOnClickListenerImpl
                .getRevContentAdClickedObservable()
                .filter { it.viewKey.isNotEmpty() && revContentNativeAd.viewKey == it.viewKey }
                .subscribe { ad ->
                    notifyAdClicked()
                    // The "revcontent" label marks the network that the logged MoPub click came
                    // from.
                    moPubAdClickLogger.onMoPubAdClicked("revcontent")
                }
    }

    override fun clear(view: View) {
        // Only detaches the view from tracking; the click subscription stays live until destroy or
        // the next prepare.
        impressionTracker?.removeView(view)
    }

    override fun destroy() {
        // Disposing here stops click notifications for this ad even though the field keeps its
        // reference.
        clickSubscription?.dispose()
        impressionTracker?.clear()
        impressionTracker?.destroy()
        impressionTracker = null
    }

    override fun getImpressionMinTimeViewed(): Int {
        return impressionMinTimeViewed
    }

    private val impressionMinTimeViewed: Int = MIN_TIME_VIEWED

    override fun getImpressionMinVisiblePx(): Int? {
        return impressionMinVisiblePx
    }

    private val impressionMinVisiblePx: Int = MIN_VISIBLE_PX

    override fun getImpressionMinPercentageViewed(): Int {
        return impressionMinPercentageViewed
    }

    private val impressionMinPercentageViewed: Int = MIN_PERCENTAGE_VIEWED

    /**
     * Same thresholds as the Taboola wrappers: 1000 ms visible with at least 50 percent shown.
     */
    private companion object {
        private const val MIN_TIME_VIEWED = 1_000
        private const val MIN_VISIBLE_PX = -1
        private const val MIN_PERCENTAGE_VIEWED = 50
    }
}
