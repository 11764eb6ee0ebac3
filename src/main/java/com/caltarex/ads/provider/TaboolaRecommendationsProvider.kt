/*
 * Loads sponsored recommendation items through the Taboola SDK, keeps them per placement with a
 * country suffix, hands them to callers and handles clicks on them. init must run first: it sets
 * up the SDK, registers this object as the click listener and sends one request that covers every
 * placement in the storage. The response fills the ad storage and the placements map and then sets
 * a boolean subject to true. The provide methods wait on that subject before they take stored ads
 * or ask for a placement's next batch, and clicks notify listeners, get logged and are split
 * between the app and the SDK.
 */
package com.caltarex.ads.provider

import androidx.core.content.ContextCompat

import com.caltarex.ads.api.TaboolaClickHandler
import com.caltarex.baseads.api.AdClickedEventLogger
import com.caltarex.common.CountrySettings
import com.caltarex.common.dialogs.defaultbrowser.DefaultBrowserHelper
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.BG
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UI
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.extensions.density
import com.caltarex.extensions.displayHeight
import com.caltarex.extensions.displayWidth
import com.caltarex.loggers.AppsflyerLogger
import com.caltarex.loggers.log
import com.ioc.Cleanable
import com.taboola.android.PublisherInfo
import com.taboola.android.Taboola
import com.taboola.android.api.TBPlacement
import com.taboola.android.api.TBPlacementRequest
import com.taboola.android.api.TBRecommendationItem
import com.taboola.android.api.TBRecommendationRequestCallback
import com.taboola.android.api.TBRecommendationsRequest
import com.taboola.android.api.TBRecommendationsResponse
import com.taboola.android.api.TaboolaApi
import com.taboola.android.api.TaboolaOnClickListener

import io.reactivex.subjects.BehaviorSubject

import javax.inject.Singleton

import kotlin.coroutines.CoroutineContext
import kotlin.math.min

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirst

/**
 * Runs its coroutines on a job of its own, so terminate cancels every pending provide call and
 * fetch, and a later init starts a fresh job.
 */
@Singleton
class TaboolaRecommendationsProvider(
    private val contextProvider: ApplicationContextProvider,
    private val publisherId: String,
    private val apiKey: String,
    private val adClickedEventLogger: AdClickedEventLogger,
    private val appsflyerLogger: AppsflyerLogger,
    private val preferences: AlohaBrowserPreferences,
    private val countrySettings: CountrySettings,
    private val defaultBrowserHelper: DefaultBrowserHelper
) : TaboolaOnClickListener, Cleanable, CoroutineScope {

    /**
     * Assigned from outside; onItemClick opens the click URL through it when the app handles the
     * click, and onCleared sets it back to null.
     */
    var taboolaClickHandler: TaboolaClickHandler? = null

    /**
     * Read on each launch, so launches always pick up the current job even after init replaces it;
     * launch(UI) and launch(IO) swap the dispatcher but keep the job.
     */
    override val coroutineContext: CoroutineContext
        get() = BG + job

    private var job: CompletableJob = Job()
    /**
     * Filled in asynchronously by the default-browser check in init; it stays false until that
     * callback runs.
     */
    private var isCurrentBrowserSetAsDefault = false
    private val taboolaAdClickedListeners = mutableListOf<TaboolaRecommndationsClickListener>()
    /**
     * Placement names get their country suffix once, at construction, so a later change of country
     * code does not rename them.
     */
    private val adsStorage = TaboolaAdsStorage(
        listOf(
            appendCountryCode("speed_dial"),
            appendCountryCode("bottom_page")
        )
    )
    /**
     * Holds the SDK placement objects by suffixed name; getNextBatchForPlacement needs them, and
     * loadNextBatch replaces each one with the placement from the newest response.
     */
    private val placements = mutableMapOf<String, TBPlacement>()
    /**
     * Starts at false so callers block until the first fetch reports back; nothing in this class
     * resets it to false.
     */
    private val placementsLoadedSubject = BehaviorSubject.createDefault(false)

    /**
     * Returns the mutable list itself, so callers register by adding to it; onItemClick calls each
     * entry, and terminate and onCleared empty it.
     */
    val onTaboolaAdClickedObservable
        get() = taboolaAdClickedListeners

    private fun appendCountryCode(placementName: String): String {
        // For example, "speed_dial" with code "DE" becomes "speed_dial_de", and with no code it
        // becomes "speed_dial_us".
        return placementName + "_" + (countrySettings.code?.toLowerCase() ?: "us")
    }

    private fun updatePersonalizationOptOut() {
        val params = HashMap<String, String>()
        // opt_out is true when personalized ads are turned off, and the same parameter is handed
        // to both SDK entry points.
        params["apiParams"] = "user.opt_out=${!preferences.isPersonalizedAdsEnabled}"
        TaboolaApi.getInstance().setExtraProperties(params)
        Taboola.setExtraProperties(params)

    }

    fun init() {
        log("Init TaboolaRecommendationsProvider")

        // A cancelled or completed job would stop new launches from running, so it is replaced
        // before any coroutine starts.
        if (job.isCancelled || job.isCompleted) {
            job.cancel()
            job = Job()
        }

        defaultBrowserHelper.determineIfDefaultBrowser {
            isCurrentBrowserSetAsDefault = it
        }

        TaboolaApi.getInstance().init(contextProvider.context(), publisherId, apiKey)
        Taboola.init(PublisherInfo(publisherId))
        updatePersonalizationOptOut()
        // Begins with the override allowed; after that, each click sets it for the next click.
        setAllowNonOrganicClickOverride(true)
        TaboolaApi.getInstance().setOnClickListener(this)
        TaboolaApi.getInstance().setImagePlaceholder(
            ContextCompat.getDrawable(
                contextProvider.context(),
                com.caltarex.ads.R.drawable.ad_image_placeholder
            )
        )

        // Started last because the fetch needs the SDK set up by the calls above.
        loadTaboolaPlacements()
    }

    /**
     * Drops the handler and listeners but leaves the job and the SDK running; terminate is the
     * call that cancels the job.
     */
    override fun onCleared() {
        taboolaClickHandler = null
        taboolaAdClickedListeners.clear()
    }

    override fun onItemClick(placementName: String?, itemId: String, clickUrl: String, isOrganic: Boolean): Boolean {
        taboolaAdClickedListeners.forEach {
            it.onTaboolaAdClicked(itemId)
        }
        adClickedEventLogger.sendAdClickedEvent("ad_network", "taboola")
        appsflyerLogger.adClicked("taboola")

        // Reads and advances the click counter, so it must run exactly once per click.
        val openTaboolaAd = shouldOpenTaboolaAd(preferences)
        if (openTaboolaAd) {
            taboolaClickHandler?.openTaboolaAd(clickUrl)
        }
        setAllowNonOrganicClickOverride(openTaboolaAd)

        // Returns the inverse of whether the app took the click, so the SDK is told to act only
        // when the app did not.
        return !openTaboolaAd
    }

    fun provideTaboolaAd(
        placementId: String,
        onSuccess: (TBRecommendationItem) -> Unit,
        onError: (Throwable) -> Unit,
        isRefreshRequest: Boolean = false
    ): Job = launch(UI) {
        val placementName = appendCountryCode(placementId)

        // Waits until the first placement fetch has finished. Failure also emits true, so callers
        // are released even when no placements were stored, and then placements[placementName] is
        // null and onError runs.
        placementsLoadedSubject
            .filter { it }
            .awaitFirst()

        log("Taboola ad requested by Breeze for placement $placementName, isRefreshRequest = $isRefreshRequest, amount of available items = ${adsStorage.getAvailableAdsAmount(placementName)}")

        // A normal request is served from stock when possible, while a refresh request always
        // drops the stock and fetches a new batch.
        if (!isRefreshRequest && adsStorage.getAvailableAdsAmount(placementName) > 0) {
            deliverAdForPlacement(placementName, onSuccess, onError)
            return@launch
        }

        if (isRefreshRequest) {
            adsStorage.clearForPlacement(placementName)
        }

        // With no stock, it asks for the placement's next batch and then takes one ad from the
        // refilled storage; if the first fetch never stored this placement, onError runs at once.
        placements[placementName]?.let {
            loadNextBatch(
                placementName = placementName,
                placement = it,
                onSuccess = {
                    val ad = adsStorage.getAdForPlacement(placementName)
                    if (ad != null) {
                        log("Ad for placement $placementName found!")
                        onSuccess(ad)
                    } else {
                        log("Cannot find an ad for placement $placementName")
                        onError(Exception("Cannot get an ad"))
                    }
                },
                onError = onError
            )
        } ?: onError(Exception("Cannot get an ad"))
    }

    fun provideTwoTaboolaAds(
        placementId: String,
        onSuccess: (Pair<TBRecommendationItem, TBRecommendationItem>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val placementName = appendCountryCode(placementId)

        launch(UI) {
            placementsLoadedSubject
                .filter { it }
                .awaitFirst()

            // Needs at least two stored ads, because a count of one would let the second take come
            // back empty.
            if (adsStorage.getAvailableAdsAmount(placementName) > 1) {
                val firstAd = adsStorage.getAdForPlacement(placementName)
                val secondAd = adsStorage.getAdForPlacement(placementName)
                // If either take returns null, onError runs. Any ad already taken has
                // been consumed.
                if (firstAd != null && secondAd != null) {
                    log("2 ads found")
                    onSuccess(Pair(firstAd, secondAd))
                    return@launch
                }
                onError(Exception("Cannot get 2 ads"))
            } else {
                placements[placementName]?.let {
                    // After a batch arrives, it calls itself again, and the new call re-checks the
                    // count. So it keeps fetching until two ads are stored or a batch fails or
                    // comes back with no items, and each round launches a new coroutine.
                    loadNextBatch(
                        placementName = placementName,
                        placement = it,
                        onSuccess = {
                            provideTwoTaboolaAds(placementId, onSuccess, onError)
                        },
                        onError = {
                            log("Cannot get 2 ads")
                            onError(Exception("Cannot get 2 ads"))
                        }
                    )
                } ?: onError(Exception("Cannot get 2 ads"))
            }
        }
    }

    fun terminate() {
        log("Terminate TaboolaRecommendationsProvider")
        job.cancel()
        taboolaAdClickedListeners.clear()
        // Cancelling the job ends pending coroutines; init has to run again before ads can be
        // provided.
        TaboolaApi.getInstance().clear()
    }

    private fun calculateThumbnailSize(isCompact: Boolean): Pair<Int, Int> {
        // Works from the shorter screen side, so the size does not depend on orientation. For
        // example, 1080 with density(32) giving 84 leaves 996: the height is 996*13/25 = 517 by
        // integer division, and the width is 996, or 498 in compact mode.
        val baseDimension = min(contextProvider.context().displayWidth(), contextProvider.context().displayHeight()) - contextProvider.context().density(32)
        val height = baseDimension * 13 / 25
        var width = if (isCompact) {
            baseDimension / 2
        } else {
            baseDimension
        }

        return Pair(width, height)
    }

    private fun setAllowNonOrganicClickOverride(allow: Boolean) {
        val extraProperties = mapOf("allowNonOrganicClickOverride" to allow.toString())
        TaboolaApi.getInstance().setExtraProperties(extraProperties)
    }

    /**
     * Runs on IO and asks for six recommendations per placement in one request, all at the same
     * full-width thumbnail size.
     */
    private fun loadTaboolaPlacements(): Job = launch(IO) {
        log("Init taboola placements")

        val thumbnailSize = calculateThumbnailSize(false)
        val apiRequest = TBRecommendationsRequest("https://browser.example/", "home")
        for (placementName in adsStorage.placementNames) {
            val placementRequest = TBPlacementRequest(placementName, 6)
                .setRecCount(6)
                .setThumbnailSize(thumbnailSize.first, thumbnailSize.second)
            apiRequest.addPlacementRequest(placementRequest)
        }

        TaboolaApi.getInstance().fetchRecommendations(apiRequest, object : TBRecommendationRequestCallback {
            override fun onRecommendationsFetched(response: TBRecommendationsResponse) {
                // Placements are keyed by the names the response returns, which must match the
                // storage names for the provide methods to find them.
                response.placementsMap.forEach {
                    adsStorage.putAds(it.key, it.value.items)
                    placements[it.key] = it.value
                    log("Taboola placement request completed, ${it.value.items?.size} items loaded for placement ${it.key}")
                }
                placementsLoadedSubject.onNext(true)
            }

            override fun onRecommendationsFailed(throwable: Throwable) {
                throwable.printStackTrace()
                log("Error getting taboola placements")
                // Emits true on failure too, so waiting callers are released instead of blocking
                // forever.
                placementsLoadedSubject.onNext(true)
            }
        })
    }

    private fun loadNextBatch(
        placementName: String,
        placement: TBPlacement,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        log("Load next batch for taboola, placementName = $placementName")
        TaboolaApi.getInstance().getNextBatchForPlacement(placement, object : TBRecommendationRequestCallback {
            override fun onRecommendationsFetched(response: TBRecommendationsResponse) {
                // Takes only the first placement in the response, because the request covered just
                // this one.
                val placement = response.placementsMap.values.iterator().next()
                // An empty or null item list counts as no fill and leaves the stored placement and
                // stock unchanged.
                if (placement.items.isNullOrEmpty()) {
                    onError(Exception("No fill"))
                    return
                }

                log("${placement.items?.size} items loaded for placement = $placementName")
                // Keeps the newest placement object, so the next request for this placement
                // continues from this batch.
                placements[placementName] = placement
                adsStorage.putAds(placementName, placement.items)
                onSuccess()
            }

            override fun onRecommendationsFailed(throwable: Throwable) {
                onError(throwable)
                log("Error loading next batch for $placementName")
            }
        })
    }

    private fun deliverAdForPlacement(placementName: String, onSuccess: (TBRecommendationItem) -> Unit, onError: (Throwable) -> Unit) {
        val ad = adsStorage.getAdForPlacement(placementName)
        if (ad != null) {
            log("Ad for placement $placementName found!")
            onSuccess(ad)
        } else {
            log("Cannot find an ad for placement $placementName")
            onError(Exception("Cannot get an ad"))
        }
    }

    private fun shouldOpenTaboolaAd(preferences: AlohaBrowserPreferences): Boolean {
        if (isCurrentBrowserSetAsDefault) {
            return true
        }

        // Every fifth click is left to Taboola's own handling
        val shouldOpen = (preferences.taboolaClicksCounter % 5) != 0
        preferences.taboolaClicksCounter = preferences.taboolaClicksCounter + 1
        return shouldOpen
    }
}
