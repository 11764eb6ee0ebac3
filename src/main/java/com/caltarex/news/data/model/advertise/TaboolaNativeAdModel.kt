/*
 * Feed ad slot backed by a single TaboolaNativeAd recommendation. The model takes load results as
 * the AdListener and click events from the provider's observable. When its own item is clicked, it
 * marks itself outdated so the ad can be replaced. destroy unregisters the click listener and
 * releases the wrapped ad.
 */
package com.caltarex.news.data.model.advertise

import com.caltarex.ads.model.TaboolaNativeAd
import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.ads.provider.TaboolaRecommndationsClickListener
import com.caltarex.baseads.api.AdListener
import com.caltarex.common.SpeedDialModelType
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.UniqueInteger
import com.taboola.android.api.TBRecommendationItem

class TaboolaNativeAdModel(
    private val adProvider: TaboolaRecommendationsProvider,
    private val preferences: AlohaBrowserPreferences
) : TaboolaAdItemModel(), TaboolaRecommndationsClickListener, AdListener {

    init {
        // Registering here pairs with the removal in destroy; without that call the provider keeps
        // a reference to this model.
        adProvider.onTaboolaAdClickedObservable.add(this)
    }

    private val taboolaNativeAd = TaboolaNativeAd("speed_dial", adProvider, this)

    /**
     * The value is fixed at construction as the TABOOLA_NATIVE_AD ordinal plus 700 plus
     * UniqueInteger.int.
     */
    private val uniqueId = type + 700 + UniqueInteger.int

    override val type: Int
        get() = SpeedDialModelType.TABOOLA_NATIVE_AD.ordinal

    override fun getExpiryInMinutes(): Long = preferences.getAdsRotationPeriodMinutes()

    override fun destroy() {
        super.destroy()
        adProvider.onTaboolaAdClickedObservable.remove(this)
        taboolaNativeAd.destroy()
    }

    override fun loadAd(callback: () -> Unit, errorCallback: (() -> Unit)?) {
        loadAdSuccessCallback = callback
        loadAdErrorCallback = errorCallback
        taboolaNativeAd.loadAd()
    }

    override fun hashCode(): Int {
        return uniqueId
    }

    /**
     * Loaded state is compared along with uniqueId, so a reload changes equality while the hash
     * stays the same.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TaboolaNativeAdModel

        if (uniqueId != other.uniqueId) return false
        if (isLoaded() != other.isLoaded()) return false

        return true
    }

    override fun onAdLoaded() {
        setLoaded(true)
        loadAdSuccessCallback?.invoke()
    }

    override fun onAdLoadingError() {
        setLoaded(true)
        loadAdErrorCallback?.invoke()
    }

    override fun onAdImpression() = Unit

    override fun onAdClicked() = Unit

    override fun onTaboolaAdClicked(itemId: String) {
        // Only clicks on this slot's own item count; makeOutdated uses its default argument here.
        if (taboolaNativeAd.hasId(itemId)) {
            makeOutdated()
        }
    }

    fun getNativeAd(): TBRecommendationItem? = taboolaNativeAd.getNativeAd()

    /**
     * Ready means the wrapped ad currently holds a recommendation, whatever the loaded flag says.
     */
    fun isAdReady(): Boolean = taboolaNativeAd.getNativeAd() != null
}
