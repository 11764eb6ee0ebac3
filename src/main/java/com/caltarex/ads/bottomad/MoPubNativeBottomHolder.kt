/*
 * Wraps a MoPub native ad as a bottom-page ad holder. loadAd stores the caller's callback and
 * starts loading through MoPubNativeAd, which reports back through this class's AdListener
 * methods. On success the loaded NativeAd is turned into a view, rendered and prepared, and then
 * the stored callback and the BottomAdListener are told, in that order. Impressions and loading
 * errors pass straight to the BottomAdListener, and clicks are ignored. destroyAd clears and
 * destroys the native ad and drops the held context.
 */
package com.caltarex.ads.bottomad

import android.content.Context
import android.view.View
import com.caltarex.MoPubSdkInitializer
import com.caltarex.ads.model.MoPubNativeAd
import com.caltarex.ads.provider.RevContentOnClickListenerImpl
import com.caltarex.baseads.api.AdListener
import com.caltarex.baseads.bottomad.BottomAdHolder
import com.caltarex.baseads.bottomad.BottomAdListener
import com.caltarex.common.fastLazy
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.di.CountrySettingsProvider
import com.mopub.nativeads.NativeAd

class MoPubNativeBottomHolder(
    private var activityContext: Context?,
    adUnitId: String,
    private val bottomAdListener: BottomAdListener,
    adLabel: String,
    incognitoSettings: IncognitoSettings,
    moPubSdkInitializer: MoPubSdkInitializer,
    revContentOnClickListenerImpl: RevContentOnClickListenerImpl,
    countrySettingsProvider: CountrySettingsProvider,
    preferences: AlohaBrowserPreferences
) : BottomAdHolder(), AdListener {

    /**
     * Built on the first loadAd, with this holder passed as the listener that receives load,
     * impression and error events.
     */
    private val moPubNativeAd by fastLazy {
        MoPubNativeAd(activityContext, adUnitId, this, adLabel, incognitoSettings, moPubSdkInitializer, revContentOnClickListenerImpl, countrySettingsProvider, preferences)
    }

    private lateinit var adView: View
    private var loadCallback: ((BottomAdHolder) -> Unit)? = null

    private fun bindNativeAd(ad: NativeAd) {
        // adView is set only here, so reading view before a successful load throws, because the
        // lateinit field is still uninitialized.
        adView = ad.createAdView(activityContext!!, null)
        ad.renderAdView(adView)
        ad.prepare(adView)
        loadCallback?.invoke(this)
        bottomAdListener.onAdLoaded()
    }

    override val view: View
        get() = adView

    override fun loadAd(callback: (BottomAdHolder) -> Unit) {
        loadCallback = callback
        moPubNativeAd.loadAd()
    }

    override fun onAdClicked() {
        // no-op
    }

    override fun onAdImpression() {
        bottomAdListener.onAdImpression()
    }

    override fun onAdLoaded() {
        // The non-null assertion relies on MoPubNativeAd holding a NativeAd whenever it reports a
        // load.
        bindNativeAd(getNativeAd()!!)
    }

    override fun onAdLoadingError() {
        bottomAdListener.onAdLoadingError()
    }

    fun getNativeAd(): NativeAd? = moPubNativeAd.getMoPubNativeAd()

    override fun isLargeAd() = true

    override fun destroyAd() {
        getNativeAd()?.clear(adView)
        getNativeAd()?.destroy()
        activityContext = null
    }
}
