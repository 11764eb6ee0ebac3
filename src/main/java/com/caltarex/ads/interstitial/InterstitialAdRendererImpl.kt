package com.caltarex.ads.interstitial

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.caltarex.MoPubSdkInitializer
import com.caltarex.ads.api.InterstitialAdRenderer
import com.caltarex.baseads.BuildConfig
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.UI
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirst

/**
 * Loads and shows MoPub interstitials for this activity, and ties the ads' lifetime to the
 * activity's lifecycle.
 */
class InterstitialAdRendererImpl(
    private val activity: FragmentActivity,
    preferences: AlohaBrowserPreferences,
    private val moPubSdkInitializer: MoPubSdkInitializer,
    private val premiumInfoProvider: PremiumInfoProvider
) : InterstitialAdRenderer, MoPubInterstitial.InterstitialAdListener, LifecycleObserver {

    private var downloadsAd: MoPubInterstitial? = null
    private var testAd: MoPubInterstitial? = null

    init {
        launchInitialization()
        activity.lifecycle.addObserver(this)
    }

    // Waits for the MoPub SDK to finish initializing before creating and loading the interstitials.
    fun launchInitialization(): Job = GlobalScope.launch(UI) {
        // Suspends until the initializer emits true; false emissions are skipped, so nothing is
        // created before the SDK is ready.
        moPubSdkInitializer.mopubSdkInitializedObservable.filter { it }.awaitFirst()
        // Checked only after SDK init. When ads are disabled neither interstitial is created, and
        // later show calls find null and do nothing.
        if (premiumInfoProvider.isAdsDisabled()) {
            return@launch
        }
        downloadsAd = MoPubInterstitial(activity, InterstitialAdRenderer.InterstitialAdType.DOWNLOADS_INTERSTITIAL.adUnitId)
        downloadsAd?.setInterstitialAdListener(this@InterstitialAdRendererImpl)
        downloadsAd?.load()

        // The test unit exists only in debug builds. In release testAd stays null, so showing TEST
        // is a no-op.
        if (BuildConfig.DEBUG) {
            testAd = MoPubInterstitial(activity, InterstitialAdRenderer.InterstitialAdType.TEST.adUnitId)
            testAd?.setInterstitialAdListener(this@InterstitialAdRendererImpl)
            testAd?.load()
        }
    }

    /**
     * Destroys the ads with the activity. Nulling the fields turns any later show into a no-op
     * instead of touching a destroyed ad.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroyed() {
        downloadsAd?.destroy()
        testAd?.destroy()
        downloadsAd = null
        testAd = null

        activity.lifecycle.removeObserver(this)
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {}

    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {}

    /**
     * Requests a fresh ad after a click, so the next show has new content loading.
     */
    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
        interstitial?.forceRefresh()
    }

    /**
     * Reloads after dismissal so the interstitial can become ready again for the next show.
     */
    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
        interstitial?.forceRefresh()
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {}

    override fun showInterstitial(interstitialAdType: InterstitialAdRenderer.InterstitialAdType) {
        // Checked again at show time, because the premium state can change after the ads were
        // loaded.
        if (premiumInfoProvider.isAdsDisabled()) {
            return
        }

        when (interstitialAdType) {
            InterstitialAdRenderer.InterstitialAdType.DOWNLOADS_INTERSTITIAL -> {
                // Shows only a ready ad; otherwise the request is dropped, not queued.
                if (downloadsAd?.isReady == true) {
                    downloadsAd?.show()
                }
            }
            InterstitialAdRenderer.InterstitialAdType.TEST -> {
                if (testAd?.isReady == true) {
                    testAd?.show()
                    // The test ad is refreshed right after showing rather than waiting for
                    // dismissal.
                    testAd?.forceRefresh()
                }
            }
        }
    }
}
