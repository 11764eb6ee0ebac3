/*
 * Holds up to two Taboola recommendation items for one placement, refills them through the
 * provider and reports loads and clicks to an AdListener. Construction subscribes to the
 * provider's click observable, and destroy unsubscribes and empties the list. loadAd asks for two
 * items when empty, one when one remains, and nothing otherwise. Clicks are matched to stored
 * items by extractFullAdId before being forwarded.
 */
package com.caltarex.ads.model

import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.ads.provider.TaboolaRecommndationsClickListener
import com.caltarex.baseads.api.AdListener
import com.caltarex.loggers.log
import com.taboola.android.api.TBRecommendationItem
import unnamed.extractFullAdId

class DoubleTaboolaNativeAd(
    private val placementId: String,
    private val adProvider: TaboolaRecommendationsProvider,
    private val adListener: AdListener
) : TaboolaRecommndationsClickListener {

    val nativeAds: MutableList<TBRecommendationItem> = mutableListOf()

    /**
     * Set on entry to loadAd and cleared on every success or error path; if a provider callback
     * never fires, later loadAd calls return at once.
     */
    private var isInLoadingProcess = false

    init {
        adProvider.onTaboolaAdClickedObservable.add(this)
    }

    fun notifyAdClickedById(id: String) {
        val ids = nativeAds.map { it.extractFullAdId() }
        // Clicks on items held by other instances are ignored, so only the owner reports them.
        if (ids.contains(id)) {
            adListener.onAdClicked()
        }
    }

    fun destroy() {
        adProvider.onTaboolaAdClickedObservable.remove(this)
        nativeAds.clear()
    }

    fun hasId(id: String): Boolean {
        nativeAds.forEach {
            if (it.extractFullAdId() == id) {
                return true
            }
        }
        return false
    }

    fun loadAd() {
        if (isInLoadingProcess) {
            return
        }
        isInLoadingProcess = true
        log("Ad=$this, Load DoubleTaboolaAd called. Current native ads amount is ${nativeAds.size}", "AlohaAds")
        if (nativeAds.isEmpty()) {
            adProvider.provideTwoTaboolaAds(
                placementId,
                {
                    log("Ad=$this, 2 ads for DoubleTaboolaAd loaded", "AlohaAds")
                    nativeAds.addAll(it.toList())
                    adListener.onAdLoaded()
                    isInLoadingProcess = false
                },
                {
                    log("Ad=$this, Error loading 2 ads for DoubleTaboolaAd: ${it.message}", "AlohaAds")
                    adListener.onAdLoadingError()
                    isInLoadingProcess = false
                }
            )
        } else if (nativeAds.size == 1) {
            adProvider.provideTaboolaAd(
                placementId,
                {
                    nativeAds.add(it)
                    log("Ad=$this, 1 ad for DoubleTaboolaAd loaded", "AlohaAds")
                    adListener.onAdLoaded()
                    isInLoadingProcess = false
                },
                {
                    log("Ad=$this, Error loading 1 ad for DoubleTaboolaAd: ${it.message}", "AlohaAds")
                    adListener.onAdLoadingError()
                    isInLoadingProcess = false
                },
                true
            )
        } else {
            // With two or more items nothing is requested, so the flag is reset and no listener
            // callback fires.
            isInLoadingProcess = false
        }
    }

    override fun onTaboolaAdClicked(itemId: String) {
        notifyAdClickedById(itemId)
    }

    fun removeAdItem(adItemId: String) {
        val sizeBefore = nativeAds.size
        // Every item with a matching id is dropped, so the next loadAd refills the list.
        nativeAds.removeAll { it.extractFullAdId() == adItemId }
        log("Ad=$this, remove ad with id = $adItemId, before: ${sizeBefore} ads, after: ${nativeAds.size} ads", "AlohaAds")
    }
}
