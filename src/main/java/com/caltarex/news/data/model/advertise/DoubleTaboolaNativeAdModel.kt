/*
 * Feed ad slot backed by a DoubleTaboolaNativeAd that holds Taboola recommendation items. The
 * model listens both to ad load results and to provider-wide click events. loadAd stores the
 * caller's callbacks, and the delegate later answers through onAdLoaded or onAdLoadingError. A
 * click on one of its own items removes that item and clears the loaded flag. destroy must run to
 * unregister from the provider's click observable.
 */
package com.caltarex.news.data.model.advertise

import com.caltarex.ads.model.DoubleTaboolaNativeAd
import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.ads.provider.TaboolaRecommndationsClickListener
import com.caltarex.baseads.api.AdListener
import com.caltarex.common.SpeedDialModelType
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.UniqueInteger
import com.caltarex.loggers.log
import com.taboola.android.api.TBRecommendationItem

class DoubleTaboolaNativeAdModel(
    private val adProvider: TaboolaRecommendationsProvider,
    private val preferences: AlohaBrowserPreferences
) : TaboolaAdItemModel(), TaboolaRecommndationsClickListener, AdListener {

    init {
        // Registration happens on construction, and only destroy removes it again.
        adProvider.onTaboolaAdClickedObservable.add(this)
    }

    private val doubleTaboolaNativeAd = DoubleTaboolaNativeAd("speed_dial", adProvider, this)

    /**
     * This is computed once at construction; type is a getter, so it can be read here although it
     * is declared further down.
     */
    private val uniqueId = type + 900 + UniqueInteger.int

    override val type: Int
        get() = SpeedDialModelType.DOUBLE_TABOOLA_NATIVE_AD.ordinal

    override fun getExpiryInMinutes(): Long = preferences.getAdsRotationPeriodMinutes()

    override fun destroy() {
        super.destroy()
        adProvider.onTaboolaAdClickedObservable.remove(this)
        doubleTaboolaNativeAd.destroy()
    }

    /**
     * The callbacks must be stored before loading starts, because the delegate reports back
     * through this model as its listener.
     */
    override fun loadAd(callback: () -> Unit, errorCallback: (() -> Unit)?) {
        loadAdSuccessCallback = callback
        loadAdErrorCallback = errorCallback
        doubleTaboolaNativeAd.loadAd()
    }

    override fun hashCode(): Int {
        return uniqueId
    }

    /**
     * Loaded state takes part in equality, so the same slot compares differently before and after
     * loading, while the hash stays fixed on uniqueId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DoubleTaboolaNativeAdModel

        if (uniqueId != other.uniqueId) return false
        if (isLoaded() != other.isLoaded()) return false

        return true
    }

    override fun onAdLoaded() {
        setLoaded(true)
        loadAdSuccessCallback?.invoke()
    }

    override fun onAdLoadingError() {
        // A failed load also sets the loaded flag, so isLoaded means the attempt has finished, not
        // that ads exist.
        setLoaded(true)
        loadAdErrorCallback?.invoke()
    }

    override fun onAdImpression() = Unit

    override fun onAdClicked() = Unit

    override fun makeOutdated(clearCachedAds: Boolean) {
        super.makeOutdated(clearCachedAds)
        log("Make double taboola ad outdated, clearCachedAds=$clearCachedAds", "AlohaAds")
        // Cached items are dropped only when asked; otherwise they stay in place for the next use.
        if (clearCachedAds) {
            doubleTaboolaNativeAd.nativeAds.clear()
        }
    }

    override fun onTaboolaAdClicked(itemId: String) {
        // Clicks from any slot reach every registered model, so the item id check keeps other
        // slots untouched.
        if (doubleTaboolaNativeAd.hasId(itemId)) {
            doubleTaboolaNativeAd.removeAdItem(itemId)
            setLoaded(false)
        }
    }

    fun getNativeAds(): MutableList<TBRecommendationItem> = doubleTaboolaNativeAd.nativeAds

    /**
     * The slot counts as ready only with exactly two items, so one left after a click-removal is
     * not enough.
     */
    fun isAdReady() = doubleTaboolaNativeAd.nativeAds.size == 2
}
