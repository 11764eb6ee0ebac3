/*
 * Builds the launcher's view model from sixteen dependencies given to the factory's constructor.
 * They are passed by position, in the order LauncherViewModel's constructor expects. Every create
 * call makes a new view model over the same dependency instances; keeping one per owner is left to
 * the ViewModelProvider that uses this factory.
 */
package com.caltarex.browser.lite.presentation.launcher

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.ads.provider.BlockedAdPagesProvider
import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.bookmarks.BookmarksService
import com.caltarex.common.CountrySettings
import com.caltarex.common.browser.cookies.CookieManagerWorker
import com.caltarex.common.managers.ConfigLoader
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.service.country.GetCountryService
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.gdpr.GdprDataHelper
import com.caltarex.history.HistoryRepository
import com.caltarex.loggers.implementation.AppUpdateEventLogger
import com.caltarex.speeddial.service.InitialSpeedDialConfigurator
import com.caltarex.vpncore.repository.VpnServersRetriever

class LauncherViewModelFactory(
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
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored, so a request for any other class still gets a LauncherViewModel. The
     * unchecked cast does not fail here but later, where the result is used as the requested type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LauncherViewModel(
        configLoader, historyRepository, cookieManagerWorker, countryService, bookmarksService, bookmarksRepository,
        speedDialConfigurator, countrySettings, preferences, buildConfigInfoProvider, blockedAdPagesProvider,
        gdprDataHelper, mainActivityStarter, applicationContextProvider, vpnServersRetriever, appUpdateEventLogger
    ) as T
}
