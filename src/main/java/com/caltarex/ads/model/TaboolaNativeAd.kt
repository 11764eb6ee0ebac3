/*
 * Wraps a single Taboola recommendation item for one placement. A load goes through the provider,
 * stores the returned item and tells the AdListener whether it succeeded. At construction the
 * object subscribes to the provider's shared click observable. It forwards a click only when the
 * click's id matches the full id of its own item. destroy removes the subscription.
 */
package com.caltarex.ads.model

import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.ads.provider.TaboolaRecommndationsClickListener
import com.caltarex.baseads.api.AdListener
import com.caltarex.loggers.log
import com.taboola.android.api.TBRecommendationItem
import unnamed.extractFullAdId

internal class TaboolaNativeAd(
        private val placementId: String,
        private val adProvider: TaboolaRecommendationsProvider,
        private val adListener: AdListener
) : TaboolaRecommndationsClickListener {

    private var nativeAd: TBRecommendationItem? = null
    /**
     * Blocks overlapping loads; it is reset in both the success callback and the error callback.
     */
    private var isInLoadingProcess = false

    init {
        adProvider.onTaboolaAdClickedObservable.add(this)
    }

    override fun onTaboolaAdClicked(itemId: String) {
        notifyClicked(itemId)
    }

    private fun notifyClicked(itemId: String) {
        // Click events reach every subscriber, so only the matching item reports a click; with no
        // item stored, nothing matches.
        if (nativeAd?.extractFullAdId() == itemId) {
            adListener.onAdClicked()
        }
    }

    fun destroy() {
        adProvider.onTaboolaAdClickedObservable.remove(this)
    }

    fun getNativeAd(): TBRecommendationItem? {
        return nativeAd
    }

    fun hasId(id: String): Boolean {
        return nativeAd?.extractFullAdId() == id
    }

    /**
     * A call made while a load is in progress is ignored. The final argument tells the provider
     * whether an item is already held.
     */
    fun loadAd() {
        if (isInLoadingProcess) {
            return
        }

        isInLoadingProcess = true
        adProvider.provideTaboolaAd(placementId, {
            log("Taboola ad loaded", "AlohaAds")
            // A successful load replaces any earlier item, so hasId and click matching then use
            // the new id.
            nativeAd = it
            adListener.onAdLoaded()
            isInLoadingProcess = false
        }, {
            log("Taboola ad loading error: ${it.message}", "AlohaAds")
            adListener.onAdLoadingError()
            isInLoadingProcess = false
        }, nativeAd != null)
    }
}
