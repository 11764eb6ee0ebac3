/*
 * Loads one MoPub native ad and reports the outcome to an AdListener. A load waits for the MoPub
 * SDK to finish initializing, builds the request parameters, creates a fresh MoPubNative with four
 * renderers and sends the request. MoPub answers through onNativeLoad or onNativeFail, because
 * this object is the network listener, and clicks and impressions come back through the event
 * listener attached to the loaded ad. The fields mopubNative and nativeAd are replaced on each
 * load and released in destroy, which also clears the context.
 */
package com.caltarex.ads.model

import android.content.Context
import android.view.View
import com.caltarex.MoPubSdkInitializer
import com.caltarex.ads.provider.RevContentOnClickListenerImpl
import com.caltarex.baseads.api.AdListener
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.UiCoroutineScope
import com.caltarex.common.utils.UiCoroutineScopeImpl
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.loggers.log
import com.mopub.nativeads.AlohaMoPubStaticNativeAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.renderer.DoubleTaboolaAdRenderer
import com.mopub.renderer.RevContentAdRenderer
import com.mopub.renderer.TaboolaAdRenderer
import java.util.EnumSet
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirst

class MoPubNativeAd(
        private var context: Context?,
        private val adUnitId: String,
        private val adListener: AdListener,
        private val adLabel: String,
        private val incognitoSettings: IncognitoSettings,
        private val moPubSdkInitializer: MoPubSdkInitializer,
        private val revContentOnClickListenerImpl: RevContentOnClickListenerImpl,
        private val countrySettingsProvider: CountrySettingsProvider,
        private val alohaBrowserPreferences: AlohaBrowserPreferences
) : MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener, UiCoroutineScope by UiCoroutineScopeImpl() {

    private var mopubNative: MoPubNative? = null
    private var nativeAd: NativeAd? = null

    /**
     * The coroutine runs in the UI scope and suspends until the observable emits true. Any
     * exception thrown while building the request or creating MoPubNative is caught and reported
     * as a loading error; this includes a null context hitting the !! check.
     */
    fun loadAd(): Job = launch {
        // Wait until the MoPub SDK reports that it has been initialized
        moPubSdkInitializer.mopubSdkInitializedObservable
                .filter { it }
                .awaitFirst()
        try {
            val requestParametersBuilder = RequestParameters.Builder()
                    .desiredAssets(
                            EnumSet.of(
                                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                                    RequestParameters.NativeAdAsset.TEXT,
                                    RequestParameters.NativeAdAsset.TITLE
                            )
                    )
            // The country keyword is added only when personalized ads are on and a country code
            // exists; for example, code "DE" becomes the keyword "c:de".
            if (alohaBrowserPreferences.isPersonalizedAdsEnabled) {
                countrySettingsProvider.getCode()?.toLowerCase()?.let {
                    requestParametersBuilder.userDataKeywords("c:$it")
                }
            }
            val requestParameters = requestParametersBuilder.build()
            // The previous MoPubNative is destroyed before it is replaced, so repeated loadAd
            // calls do not leave old instances live.
            mopubNative?.destroy()
            // Passing this object as the listener routes the request result to onNativeLoad or
            // onNativeFail.
            mopubNative = MoPubNative(context!!, adUnitId, this@MoPubNativeAd).apply {
                registerAdRenderer(TaboolaAdRenderer(incognitoSettings))
                registerAdRenderer(DoubleTaboolaAdRenderer(incognitoSettings))
                registerAdRenderer(RevContentAdRenderer(adLabel, revContentOnClickListenerImpl, incognitoSettings))
                registerAdRenderer(AlohaMoPubStaticNativeAdRenderer(incognitoSettings))
            }
            log("Request MoPub ad", "MoPub")
            mopubNative?.makeRequest(requestParameters)
        } catch (exception: Exception) {
            exception.printStackTrace()
            adListener.onAdLoadingError()
        }
    }

    override fun onImpression(view: View?) {
        adListener.onAdImpression()
    }

    override fun onClick(view: View?) {
        adListener.onAdClicked()
    }

    override fun onNativeLoad(loadedNativeAd: NativeAd?) {
        log("MoPubNativeAd ad has loaded")
        // A later load destroys the previous stored ad before replacing it.
        if (nativeAd !== loadedNativeAd) {
            nativeAd?.destroy()
        }
        nativeAd = loadedNativeAd
        // Only after this call do onImpression and onClick receive events for the new ad.
        nativeAd?.setMoPubNativeEventListener(this)
        adListener.onAdLoaded()
    }

    /**
     * Failures reported by MoPub after the request arrive here rather than in the catch block of
     * loadAd.
     */
    override fun onNativeFail(errorCode: NativeErrorCode?) {
        log("MoPubNativeAd ad failed to load with error: $errorCode")
        adListener.onAdLoadingError()
    }

    fun getMoPubNativeAd(): NativeAd? {
        return nativeAd
    }

    /**
     * The stored ad is swapped without destroying the old one and without attaching this event
     * listener.
     */
    fun setMoPubNativeAd(nativeAd: NativeAd?) {
        this.nativeAd = nativeAd
    }

    fun destroy() {
        // Coroutines are cancelled first, so a pending loadAd cannot create a new MoPubNative
        // after teardown.
        clearScope()
        mopubNative?.destroy()
        nativeAd?.destroy()
        mopubNative = null
        nativeAd = null
        context = null
    }
}
