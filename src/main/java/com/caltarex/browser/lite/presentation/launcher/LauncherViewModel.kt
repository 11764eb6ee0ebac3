/*
 * Runs the app's startup sequence behind a launcher screen. launchApp, on the ui context, clears
 * cookies or history if the exit preferences ask for it, passes on the first-run flag, and handles
 * a version bump. On a first run it also fetches the country and seeds speed dial and bookmarks.
 * It then starts loading the config and fires background work that is not awaited. Only after the
 * config load completes does it signal launchMainActivityObservable and clear firstTimeRunApp, so
 * a launch cut off before that point counts as a first run again.
 */
package com.caltarex.browser.lite.presentation.launcher

import com.caltarex.ads.provider.BlockedAdPagesProvider
import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.bookmarks.BookmarksService
import com.caltarex.bookmarks.DefaultBookmark
import com.caltarex.browser.lite.BuildConfig
import com.caltarex.browser.lite.utils.extensions.isDebug
import com.caltarex.browser.lite.utils.extensions.isRelease
import com.caltarex.common.CountrySettings
import com.caltarex.common.browser.cookies.CookieManagerWorker
import com.caltarex.common.managers.ConfigLoader
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.service.country.GetCountryService
import com.caltarex.common.utils.BG
import com.caltarex.common.utils.KViewModel
import com.caltarex.common.utils.NetworkUtils
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.gdpr.GdprDataHelper
import com.caltarex.history.HistoryRepository
import com.caltarex.loggers.implementation.AppUpdateEventLogger
import com.caltarex.loggers.log
import com.caltarex.speeddial.service.InitialSpeedDialConfigurator
import com.caltarex.vpncore.repository.VpnServersRetriever
import com.amplitude.api.Amplitude
import com.crashlytics.android.Crashlytics
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LauncherViewModel(
    private val configLoader: ConfigLoader,
    private val historyRepository: HistoryRepository,
    private val cookieManagerWorker: CookieManagerWorker,
    private val countryService: GetCountryService,
    private val bookmarksService: BookmarksService,
    private val bookmarksRepository: BookmarksRepository,
    private val speedDialConfigurator: InitialSpeedDialConfigurator,
    private val countrySettings: CountrySettings,
    private val preferences: AlohaBrowserPreferences,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val blockedAdPagesProvider: BlockedAdPagesProvider,
    private val gdprDataHelper: GdprDataHelper,
    private val mainActivityStarter: MainActivityStarter,
    private val applicationContextProvider: ApplicationContextProvider,
    private val vpnServersRetriever: VpnServersRetriever,
    private val appUpdateEventLogger: AppUpdateEventLogger
) : KViewModel() {

    /**
     * A PublishRelay keeps no value, so a signal sent while nobody is subscribed is lost; the view
     * must subscribe before launchApp reaches its emit.
     */
    private val launchMainActivityRelay = PublishRelay.create<Unit>()
    val launchMainActivityObservable: Observable<Unit>
        get() = launchMainActivityRelay.observeOn(AndroidSchedulers.mainThread())

    /**
     * Emits only when the UX improvement preference is on, and carries no data.
     */
    private val deepLinkDataRelay = PublishRelay.create<Unit>()
    val deepLinkDataObservable: Observable<Unit>
        get() = deepLinkDataRelay.observeOn(AndroidSchedulers.mainThread())

    fun handleAppUpdate(latestVersionBuild: Int) {
        appUpdateEventLogger.sendAppUpdateEvent()
        // Applying the bundled VPN config runs in its own coroutine and is not awaited by the
        // caller.
        launch {
            vpnServersRetriever.applyBundledConfig()
        }
    }

    fun checkAppVersionUpdate() {
        // For example, a stored build of 120 and a current code of 125 triggers the update
        // handling once, then stores 125 so later launches skip it; a stored value above the
        // current code never triggers.
        if (preferences.latestVersionBuild < buildConfigInfoProvider.getVersionCode()) {
            handleAppUpdate(preferences.latestVersionBuild)
            preferences.latestVersionBuild = buildConfigInfoProvider.getVersionCode()
        }
    }

    suspend fun prepareLaunch() {
        // Connectivity is read before switching to io and passed into the speed dial setup.
        val isConnected = NetworkUtils.isConnected(applicationContextProvider.context())
        withContext(io) {
            speedDialConfigurator.setup(BuildConfig.countries, isConnected, isDebug())
        }
        loadBookmarks()
    }

    suspend fun loadBookmarks() {
        log("getting bookmarks...", "Bookmarks")
        // Any failure, including a network error, becomes null, so startup continues without
        // bookmarks instead of failing.
        val bookmarks: List<DefaultBookmark>? = try {
            val configInfo = buildConfigInfoProvider.getVersionType().type
            // A missing country code becomes an empty string; a present one is lowercased, as in
            // "DE" to "de".
            val countryCode = (countrySettings.code.orEmpty()).toLowerCase()
            bookmarksService.get(configInfo, countryCode, "1.3.3.0")
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }

        if (bookmarks == null) {
            log("empty bookmarks response", "Bookmarks")
            return
        }

        log("bookmarks size is ${bookmarks.size}", "Bookmarks")
        withContext(io) {
            log("saving bookmarks...", "Bookmarks")
            // Bookmarks whose conversion returns null are dropped before saving.
            val entities = bookmarks.mapNotNull { it.toBookmarkEntity() }
            bookmarksRepository.save(entities)
        }
    }

    suspend fun clearBrowsingDataOnExit() {
        // Returns early when neither clear-on-exit option is on.
        if (!preferences.shouldClearCookiesOnExit && !preferences.shouldClearBrowsingHistoryOnExit) {
            return
        }

        if (preferences.shouldClearCookiesOnExit) {
            cookieManagerWorker.clearCookies()
        }

        if (preferences.shouldClearBrowsingHistoryOnExit) {
            withContext(io) { historyRepository.deleteAll() }
        }
    }

    suspend fun fetchCountryOnFirstRun(isFirstRun: Boolean) {
        if (!isFirstRun) {
            return
        }
        // Speed dial and bookmark seeding happen only on a first run, after the country lookup.
        withContext(io) {
            countryService.tryFetchCountryByIp(true)
            prepareLaunch()
        }
    }

    fun setFirstRun(value: Boolean) {
        mainActivityStarter.isFirstRun = value
        configLoader.isFirstRun = value
    }

    /**
     * The order matters: the first-run flag is set on both consumers before loadConfigAsync
     * starts, and the first-run country work finishes before the config load begins.
     */
    fun launchApp(): Job = launch(ui) {
        val isFirstRun = preferences.firstTimeRunApp
        clearBrowsingDataOnExit()
        setFirstRun(isFirstRun)
        checkAppVersionUpdate()
        fetchCountryOnFirstRun(isFirstRun)
        val loadingDeferred = configLoader.loadConfigAsync()

        if (preferences.isUxImprovementProgramEnabled) {
            deepLinkDataRelay.accept(Unit)
        }

        // GlobalScope lets this work outlive the view model and the returned Job; nothing waits
        // for it.
        GlobalScope.launch(BG) {
            gdprDataHelper.sendOptOutRequestsIfNeeded()

            // The id is created once and persisted, so later launches reuse it.
            if (preferences.uniqueUserId.isEmpty()) {
                preferences.uniqueUserId = UUID.randomUUID().toString()
            }
            // Crash reporter identity failures are only logged; the inner try keeps a failing
            // logException from escaping the coroutine.
            try {
                if (isRelease()) {
                    Crashlytics.setUserIdentifier(Amplitude.getInstance().deviceId)
                } else {
                    Crashlytics.setUserIdentifier("AlohaTest:${Amplitude.getInstance().deviceId}")
                }
            } catch (e: Exception) {
                try {
                    Crashlytics.logException(e)
                } catch (_: Exception) {
                    // Ignored
                }
                e.printStackTrace()
            }
            blockedAdPagesProvider.fetchBlockedAdPages()
        }

        // If the config load throws, the main activity signal is never sent and firstTimeRunApp
        // stays unchanged.
        loadingDeferred.await()
        launchMainActivityRelay.accept(Unit)
        preferences.firstTimeRunApp = false
    }
}
