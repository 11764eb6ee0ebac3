/*
 * Supplies TilesViewModel instances to ViewModelProvider. All thirteen dependencies come in
 * through the constructor and are passed on unchanged as named arguments. The factory holds no
 * other state, so the only thing that varies between create calls is the new view model object
 * itself. The referralManager dependency is a plain function from String to String rather than a
 * service object, and it is forwarded to the view model as is.
 */
package com.caltarex.speeddial.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.di.LanguageProvider
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.NetworkStatusObservableProvider
import com.caltarex.loggers.RemoteLogger
import com.caltarex.speeddial.SpeedDialEventsLogger
import com.caltarex.speeddial.headerview.tiles.TilesViewModel
import com.caltarex.speeddial.headerview.tiles.service.TilesRepository
import com.caltarex.speeddial.headerview.tiles.service.TilesService
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManager
import com.ioc.Dependency

@Dependency
class TilesViewModelFactory(
    private val preferences: AlohaBrowserPreferences,
    private val tilesService: TilesService,
    private val tilesRepository: TilesRepository,
    private val remoteLogger: RemoteLogger,
    private val countrySettings: CountrySettingsProvider,
    private val contextProvider: LocalizedApplicationContextProvider,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val referralManager: (String) -> String,
    private val speedDialScreenshotManager: SpeedDialScreenshotManager,
    private val speedDialEventsLogger: SpeedDialEventsLogger,
    private val networkStatusObservableProvider: NetworkStatusObservableProvider,
    private val languageProvider: LanguageProvider,
    private val premiumInfoProvider: PremiumInfoProvider
) : ViewModelProvider.Factory {

    /**
     * Ignores modelClass and always builds a TilesViewModel; requesting any other ViewModel type
     * fails with ClassCastException where the result is used. Each call creates a new instance
     * sharing the same injected services, and ViewModelProvider caches the result per owner.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Because the arguments are named, their order here does not need to match the
        // TilesViewModel parameter list. networkStatusObservableProvider is passed last even
        // though it comes before languageProvider in this factory's constructor. The unchecked
        // cast to T only succeeds at the call site when T really is TilesViewModel.
        return TilesViewModel(
            preferences = preferences,
            tilesService = tilesService,
            tilesRepository = tilesRepository,
            remoteLogger = remoteLogger,
            countrySettings = countrySettings,
            contextProvider = contextProvider,
            buildConfigInfoProvider = buildConfigInfoProvider,
            referralManager = referralManager,
            speedDialScreenshotManager = speedDialScreenshotManager,
            speedDialEventsLogger = speedDialEventsLogger,
            languageProvider = languageProvider,
            premiumInfoProvider = premiumInfoProvider,
            networkStatusObservableProvider = networkStatusObservableProvider
        ) as T
    }
}
