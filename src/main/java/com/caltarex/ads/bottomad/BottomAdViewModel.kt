/*
 * Decides when a bottom banner ad is shown or hidden, and when a fresh ad should be requested,
 * from page, ad and preference events. The host feeds URL, progress, tab and ad-lifecycle events
 * into behavior processors. A combined stream turns them into a single visible/hidden flag, and UI
 * calls go out through the optional callback. Show and hide run as coroutines, and a show always
 * waits for any pending hide to finish first. Fling streams from the current web view slide the
 * banner in or out while it is loaded.
 */
package com.caltarex.ads.bottomad

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.view.View

import com.caltarex.ads.provider.BlockedAdPagesProvider
import com.caltarex.ads.provider.BottomAdSessionManager
import com.caltarex.baseads.bottomad.BottomAdListener
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.URLHelpers
import com.caltarex.common.utils.UI
import com.caltarex.loggers.log
import com.ioc.Cleanable
import com.ioc.Dependency

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor

import javax.inject.Singleton

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Dependency
@Singleton
class BottomAdViewModel(
    private val blockedAdPagesProvider: BlockedAdPagesProvider,
    private val urlHelpers: URLHelpers,
    private val bottomAdSessionManager: BottomAdSessionManager,
    private val preferences: AlohaBrowserPreferences,
    private val premiumInfoProvider: PremiumInfoProvider
) : BottomAdListener,
    Cleanable,
    SharedPreferences.OnSharedPreferenceChangeListener,
    CoroutineScope {

    companion object {
        /**
         * Page progress, on a 0 to 100 scale, needed before the banner may appear; 59.9 keeps it
         * hidden while 60.0 allows it.
         */
        const val MIN_PROGRESS_LEVEL = 60
    }

    /**
     * Every launch and async in this class runs on the UI context, so the callback is always
     * invoked from there.
     */
    override val coroutineContext: CoroutineContext
        get() = UI

    var bottomAdViewModelCallback: BottomAdViewModelCallback? = null

    /**
     * These two jobs let a show wait for an in-flight hide, and let a hide cancel a pending show.
     */
    private var showBannerJob: Deferred<Unit>? = null
    private var hideBannerJob: Deferred<Unit>? = null
    /**
     * Hash of the web view whose fling streams are currently subscribed; -1 means none is bound
     * yet.
     */
    private var tabHashCode = -1
    private val disposables = CompositeDisposable()

    private val isAdLoaded = BehaviorProcessor.createDefault(false)
    private val isValidUrl = BehaviorProcessor.createDefault(false)
    private val pageProgress = BehaviorProcessor.createDefault(0.0)
    private val urlSubject = BehaviorProcessor.create<String>()
    /**
     * Set after an impression, or when the session manager refuses a request, so the next distinct
     * URL triggers a new request.
     */
    private val needsNewAd = BehaviorProcessor.createDefault(false)

    init {
        observeAdVisibility()
        observeUrlChanges()
        preferences.addPrefsListener(this)
    }

    /**
     * Awaiting inside launch keeps each show or hide sequenced within its own coroutine.
     */
    fun updateBannerVisibility(isVisible: Boolean) = launch {
        if (isVisible) {
            showBannerAfterHide().await()
        } else {
            hideBannerAsync().await()
        }
    }

    private fun showBannerAfterHide(): Deferred<Unit> {
        showBannerJob = async {
            // Waiting here stops a show from landing before a running hide animation completes.
            hideBannerJob?.await()
            hideBannerJob = null

            bottomAdViewModelCallback?.showBottomBannerLayout()
        }

        return showBannerJob!!
    }

    @SuppressLint("CheckResult")
    private fun observeUrlChanges() {
        urlSubject
            .toObservable()
            .distinctUntilChanged()
            .subscribe {
                // Only a changed URL while a new ad is pending asks for one, and the flag is
                // cleared first so the same change cannot request twice.
                if (needsNewAd.value == true) {
                    needsNewAd.onNext(false)
                    bottomAdViewModelCallback?.requestNewAd()
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun observeAdVisibility() {
        // Every change of loaded state, URL validity or progress recomputes visibility.
        // Consecutive duplicates are dropped, so each show or hide starts only on a real flip.
        Observable.combineLatest(
            isAdLoaded.toObservable(),
            isValidUrl.toObservable(),
            pageProgress.toObservable(),
            AdVisibilityCombiner.instance
        )
            .distinctUntilChanged()
            .subscribe { updateBannerVisibility(it) }
    }

    private fun hideBannerAsync(): Deferred<Unit> {
        hideBannerJob = async {
            showBannerJob?.cancel().also { showBannerJob = null }

            bottomAdViewModelCallback?.startHideAdTranslationAnimation()

            // Gives the hide animation 300 ms to play before the layout is removed and its
            // translation reset.
            delay(300L)
            bottomAdViewModelCallback?.hideBottomBannerLayout()

            bottomAdViewModelCallback?.resetBottomAdTranslation()
        }

        return hideBannerJob!!
    }

    private fun isAdAllowedForUrl(url: String): Boolean {
        val host = urlHelpers.hostOrEmpty(url)
        val isBlocked = blockedAdPagesProvider.isBlocked(host) ||
                BottomAdBlockedUrls.isSpeedDialNewsUrl(url)

        return !isBlocked && host.any { it.isLetter() }
    }

    fun observeScrollTranslation(
        webView: View,
        isDownFlingProcessor: FlowableProcessor<Boolean>,
        isUpFlingProcessor: FlowableProcessor<Boolean>
    ) {
        val hashCode = webView.hashCode()

        // Subscriptions are rebuilt only when a different web view arrives, and the old tab's
        // fling streams are dropped first.
        if (hashCode != tabHashCode) {
            tabHashCode = hashCode

            disposables.clear()

            // Down flings act only while the ad is loaded and fully in place (translation 0),
            // starting or cancelling the slide-in animation.
            disposables.add(
                isDownFlingProcessor
                    .filter { isAdLoaded.value == true && bottomAdViewModelCallback?.getBottomAdTranslationY() == 0f }
                    .distinctUntilChanged()
                    .subscribe {
                        if (tabHashCode == -1) {
                            return@subscribe
                        }

                        if (it) {
                            bottomAdViewModelCallback?.startShowAdTranslationAnimation()
                        } else {
                            bottomAdViewModelCallback?.cancelShowAdTranslationAnimation()
                        }
                    }
            )

            // Up flings act only on a loaded, displaced banner, and only on true values,
            // cancelling any slide-in before sliding it out.
            disposables.add(
                isUpFlingProcessor
                    .filter { isAdLoaded.value == true && bottomAdViewModelCallback?.getBottomAdTranslationY() != 0f }
                    .distinctUntilChanged()
                    .filter { it == true }
                    .subscribe {
                        if (tabHashCode == -1) {
                            return@subscribe
                        }

                        bottomAdViewModelCallback?.cancelShowAdTranslationAnimation()
                        bottomAdViewModelCallback?.startHideAdTranslationAnimation()
                    }
            )
        }
    }

    fun onScrollChanged(
        webView: View,
        bottomFling: FlowableProcessor<Boolean>,
        topFling: FlowableProcessor<Boolean>
    ) {
        observeScrollTranslation(webView, bottomFling, topFling)
    }

    fun onTabChanged(isLoaded: Boolean, url: String) {
        // A switched-to tab is treated as either fully loaded or not started, because its real
        // progress is not known here.
        pageProgress.onNext(if (isLoaded) 100.0 else 0.0)
        onUrlChanged(url)
    }

    fun onUrlChanged(url: String) {
        isValidUrl.onNext(isAdAllowedForUrl(url))
        urlSubject.onNext(url)
    }

    fun onProgressChanged(progress: Double, url: String) {
        // The URL is updated before the progress, so validity is current when progress crosses the
        // threshold.
        onUrlChanged(url)
        pageProgress.onNext(progress)
    }

    fun onPageError() {
        pageProgress.onNext(0.0)
    }

    fun onPageLoaded() {
        pageProgress.onNext(100.0)
    }

    override fun onCleared() {
        preferences.removePrefsListener(this)
        disposables.clear()
    }

    override fun onAdLoaded() {
        log("Bottom ad loaded")
        isAdLoaded.onNext(true)
        needsNewAd.onNext(false)
    }

    /**
     * Returns whether the caller may load an ad. The banner is marked not loaded either way, and a
     * refusal from the session manager leaves a new ad pending.
     */
    fun onAdRequested(): Boolean {
        log("New bottom ad requested")
        isAdLoaded.onNext(false)

        if (premiumInfoProvider.isAdsDisabled) {
            return false
        }

        val isRequestAllowed = bottomAdSessionManager.onAdRequested()
        if (!isRequestAllowed) {
            needsNewAd.onNext(true)
        }

        return isRequestAllowed
    }

    override fun onAdLoadingError() {
        log("Bottom ad loading error")
        isAdLoaded.onNext(false)
        needsNewAd.onNext(false)
    }

    /**
     * Each impression is counted by the session manager and marks the ad as due for replacement on
     * the next URL change.
     */
    override fun onAdImpression() {
        bottomAdSessionManager.onAdShown()
        needsNewAd.onNext(true)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) = with(premiumInfoProvider) {
        // Only premium-related keys matter, and only a switch to ads-disabled hides the banner and
        // marks the ad not loaded.
        if (isPremiumRelatedPefsKey(key)) {
            this@BottomAdViewModel.log("isAdsDisabled changed to $isAdsDisabled")
            if (isAdsDisabled) {
                this@BottomAdViewModel.log("Hide bottom ad, set isAdLoaded to false")
                launch {
                    hideBannerAsync().await()
                }
                isAdLoaded.onNext(false)
            }
        }
    }

    /**
     * Single shared combiner feeding the visibility stream in observeAdVisibility.
     */
    private class AdVisibilityCombiner : Function3<Boolean, Boolean, Double, Boolean> {
        companion object {
            val instance = AdVisibilityCombiner()
        }

        override fun apply(
            isAdLoaded: Boolean,
            isValidUrl: Boolean,
            currentPageProgress: Double
        ): Boolean {
            return isAdVisible(isAdLoaded, isValidUrl, currentPageProgress)
        }

        private fun isAdVisible(
            isAdLoaded: Boolean,
            isValidUrl: Boolean,
            currentPageProgress: Double
        ): Boolean {
            // Visible only when all three hold; for example, loaded on a valid URL at 45.0
            // progress stays hidden.
            return isAdLoaded && isValidUrl && currentPageProgress >= MIN_PROGRESS_LEVEL
        }
    }
}
