/*
 * Feed ad slot wrapping a MoPubNativeAd built from the injected context, settings and helpers.
 * loadAd saves the success and error callbacks, then the wrapped ad reports back through this
 * model's AdListener methods, which set the loaded flag and invoke the matching callback. Equality
 * and hash depend only on an id fixed at construction.
 */
package com.caltarex.news.data.model.advertise

import com.caltarex.MoPubSdkInitializer
import com.caltarex.ads.model.MoPubNativeAd
import com.caltarex.ads.provider.RevContentOnClickListenerImpl
import com.caltarex.baseads.api.AdListener
import com.caltarex.baseads.model.AdModel
import com.caltarex.common.SpeedDialModelType
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.UniqueInteger
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.CountrySettingsProvider
import com.mopub.nativeads.NativeAd

class MoPubNativeAdModel(
    adUnitId: String,
    contextProvider: ApplicationContextProvider,
    private val preferences: AlohaBrowserPreferences,
    adLabel: String,
    incognitoSettings: IncognitoSettings,
    moPubSdkInitializer: MoPubSdkInitializer,
    revContentOnClickListenerImpl: RevContentOnClickListenerImpl,
    countrySettingsProvider: CountrySettingsProvider
) : AdModel(), AdListener {

    /**
     * The model passes itself as the listener, which is how onAdLoaded and onAdLoadingError get
     * called.
     */
    private val moPubNativeAd = MoPubNativeAd(
        contextProvider.context(),
        adUnitId,
        this,
        adLabel,
        incognitoSettings,
        moPubSdkInitializer,
        revContentOnClickListenerImpl,
        countrySettingsProvider,
        preferences
    )

    /**
     * The value is fixed once: the MO_PUB_NATIVE_AD ordinal plus 600 plus UniqueInteger.int; type
     * is a getter, so it can be read here.
     */
    private val uniqueId = type + 600 + UniqueInteger.int

    override val type: Int
        get() = SpeedDialModelType.MO_PUB_NATIVE_AD.ordinal

    override fun getExpiryInMinutes(): Long = preferences.getAdsRotationPeriodMinutes()

    override fun destroy() {
        moPubNativeAd.destroy()
    }

    override fun loadAd(callback: () -> Unit, errorCallback: (() -> Unit)?) {
        loadAdSuccessCallback = callback
        loadAdErrorCallback = errorCallback
        moPubNativeAd.loadAd()
    }

    override fun hashCode(): Int {
        return uniqueId
    }

    /**
     * Unlike the Taboola models, equality ignores loaded state and compares only uniqueId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MoPubNativeAdModel

        return uniqueId == other.uniqueId
    }

    /**
     * This can return null and hands back whatever the wrapped ad currently holds.
     */
    fun getNativeAd(): NativeAd? = moPubNativeAd.getMoPubNativeAd()

    override fun onAdLoaded() {
        setLoaded(true)
        loadAdSuccessCallback?.invoke()
    }

    override fun onAdLoadingError() {
        // An error still marks the slot as loaded, so loading counts as finished either way before
        // the error callback runs.
        setLoaded(true)
        loadAdErrorCallback?.invoke()
    }

    override fun onAdImpression() = Unit

    override fun onAdClicked() = Unit
}
