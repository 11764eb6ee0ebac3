/*
 * Assembles the speed dial page for the browser screen from app-wide singletons and provider
 * functions, in a fixed sequence: the header view, then a factory for news page view models, then
 * the SpeedDialView that takes both, and last the favorites grid, which needs the finished
 * SpeedDialView. Settings, preferences, the database, loggers and the screenshot manager are
 * shared singletons, so every speed dial built by create reads and writes the same state. The two
 * companion subjects are handed as the same instances to each view built here. Favorite tile
 * clicks leave the grid through a subscription that either starts adding a favorite or loads the
 * tile's url.
 */
package com.caltarex.browser.lite.presentation.speeddial.factories

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.caltarex.browser.addressbar.SpeedDialAddressBar
import com.caltarex.browser.lite.di.ServiceModule
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.getNetworkStatusObservableProvider
import com.caltarex.browser.lite.di.provideBillingAvailabilityChecker
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.provideFeedCountryChangedSubjectProvider
import com.caltarex.browser.lite.di.provideNewsPreferences
import com.caltarex.browser.lite.di.provideNewsRepository
import com.caltarex.browser.lite.di.providePremiumInfoProvider
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.presentation.browser.LiteBrowserUi
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.main.receiver.networkChangeSubject
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton
import com.caltarex.browser.lite.services.ReferralManager
import com.caltarex.browser.lite.services.ReferralManagerHelperImpl
import com.caltarex.suggestions.search_engine.SearchEngineRouter
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.browser.lite.utils.urlHelpers
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.BaseFsUtilsSingleton
import com.caltarex.common.utils.LocaleHelperSingleton
import com.caltarex.di.ApplicationContextProviderSingleton
import com.caltarex.di.ConfigModule
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.implmentation.SpeedDialLogger
import com.caltarex.news.NewsOnClickListenerImpl
import com.caltarex.news.di.NewsPageViewModelFactory
import com.caltarex.news.provider.CategoriesProviderSingleton
import com.caltarex.news.provider.MoPubAdModelFactoryImpl
import com.caltarex.news.provider.NewsServiceSingleton
import com.caltarex.news.viewmodel.NewsCategoriesViewModel
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.speeddial.SpeedDialEventsLogger
import com.caltarex.speeddial.SpeedDialView
import com.caltarex.speeddial.di.SpeedDialViewModelFactory
import com.caltarex.speeddial.favorites.SecureRequestable
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManagerSingleton
import com.caltarex.speeddial.viewmodel.DefaultBrowserViewModel
import com.mopub.MoPubAdUnitIdProviderSingleton
import com.caltarex.MoPubSdkInitializerSingleton
import com.caltarex.ads.provider.RevContentOnClickListenerImplSingleton
import com.caltarex.speeddial.headerview.tiles.service.TilesServiceSingleton
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Builds the speed dial page (header, favorites, news) for the browser screen.
 */
class SpeedDialFactory {

    /**
     * Both subjects live in the companion, so they outlive any one create call and are shared by
     * every speed dial built here. A PublishSubject delivers only to those subscribed when it
     * emits. The BehaviorSubject hands its latest private or public flag to each new subscriber at
     * once, so a favorites view made later still starts with the current state.
     */
    companion object {
        /** Fired when history rows are removed; the frequently-visited favorites reload. */
        val onHistoryRemovedSubject: Subject<Unit> = PublishSubject.create()
        /** Whether the current tab is private, for the speed dial's private colours; starts public. */
        val themeChangeSubject: Subject<Boolean> = BehaviorSubject.createDefault(false)
    }

    /**
     * Needs an activity whose defaultBrowserManager can be read at once. The click callbacks below
     * capture ui and read ui.browserUiCallback, ui.bottomNavigation and ui.getCurrentAddressBar()
     * only when an event arrives, so they reach whatever those return at that moment.
     */
    fun create(activity: MainActivity, ui: LiteBrowserUi): SpeedDialView {
        val settings = SettingsSingleton.get()
        val preferences = AlohaBrowserPreferencesSingleton.get()
        val amplitudeLogger = AmplitudeLoggerSingleton.get()
        // Both loggers wrap the same Amplitude logger. eventsLogger goes to the header, the speed
        // dial view and the default-browser view model. speedDialLogger goes to the news parts and
        // the speed dial view model factory.
        val eventsLogger = SpeedDialEventsLogger(amplitudeLogger)
        val speedDialLogger = SpeedDialLogger(amplitudeLogger)
        val screenshotManager = SpeedDialScreenshotManagerSingleton.get()
        val database = RoomDataSourceSingleton.get()
        val buildConfigInfoProvider = provideBuildConfigInfoProvider()
        val stringProvider = AlohaStringProviderSingleton.get()
        val countrySettingsProvider = countrySettingsProvider(CountrySettingsSingleton.get())
        val languageProvider = ConfigModule.languageProvider(LocaleHelperSingleton.get())
        // Built once here and handed to both the header and the news page factory, so they share
        // one provider.
        val premiumInfoProvider = providePremiumInfoProvider(LiteVpnPreferences(PreferencesSingleton.get()), preferences)
        val applicationConfigProvider = ConfigModule.provideApplicationConfigProvider()
        // Reading speedDialThemeSubject seeds it with the stored theme when it holds none, so a
        // subscription made through it receives the current theme at once and then each theme
        // passed to setSpeedDialTheme.
        screenshotManager.subscribeOnSpeedDialThemeChanged(settings.speedDialThemeSubject)

        // The ReferralManager made inline carries its own SearchEngineRouter, built from the
        // language, country, build config, app config and string providers; get(activity, ui)
        // returns the header view for this activity and browser UI.
        val headerView = SpeedDialHeaderViewFactory(
            BaseFsUtilsSingleton.get(), settings.speedDialThemeSubject, eventsLogger, TilesServiceSingleton.get(),
            database.tiles(), CrashlyticsLoggerSingleton.get(), countrySettingsProvider, context(),
            ApplicationContextProviderSingleton.get(), preferences,
            ReferralManager(ReferralManagerHelperImpl(CountrySettingsSingleton.get()), SearchEngineRouter(languageProvider, countrySettingsProvider, buildConfigInfoProvider, applicationConfigProvider, stringProvider), buildConfigInfoProvider, stringProvider),
            screenshotManager, buildConfigInfoProvider, settings, stringProvider, getNetworkStatusObservableProvider(),
            languageProvider, premiumInfoProvider
        ).get(activity, ui)
        // The ad model factory and news repository are created on each call, while the news
        // service and preferences are shared singletons; the whole factory is then handed to
        // SpeedDialView.
        val newsPageViewModelFactory = NewsPageViewModelFactory(
            NewsServiceSingleton.get(), settings, languageProvider, buildConfigInfoProvider, preferences,
            provideNewsRepository(database),
            MoPubAdModelFactoryImpl(stringProvider, ApplicationContextProviderSingleton.get(), settings,
                MoPubSdkInitializerSingleton.get(), RevContentOnClickListenerImplSingleton.get(), preferences, countrySettingsProvider),
            context(), speedDialLogger, ConfigModule.provideSpeedDialConfigProvider(applicationConfigProvider),
            MoPubAdUnitIdProviderSingleton.get(), premiumInfoProvider, provideNewsPreferences(PreferencesSingleton.get())
        )
        // The same Settings object fills two positional parameters and incognitoModeSettings,
        // because it implements several settings interfaces. The named listeners forward
        // remove-ads and news-settings taps to ui.browserUiCallback, and scrolling the speed dial
        // collapses the bottom navigation.
        val speedDialView = SpeedDialView(
            activity, headerView, SpeedDialAddressBar(activity), View(activity),
            NewsCategoriesViewModel(CategoriesProviderSingleton.get()), newsPageViewModelFactory,
            SpeedDialViewModelFactory(speedDialLogger), settings, settings, eventsLogger, screenshotManager,
            onHistoryRemovedSubject, provideFeedCountryChangedSubjectProvider(), themeChangeSubject, networkChangeSubject,
            stringProvider, buildConfigInfoProvider,
            provideBillingAvailabilityChecker(ApplicationContextProviderSingleton.get(), buildConfigInfoProvider),
            NewsOnClickListenerImpl(preferences, speedDialLogger, { ui.browserUiCallback.showInCurrentTab(it) }, { ui.browserUiCallback.showNewsContextMenu(it) }),
            removeAdsClickListener = { ui.browserUiCallback.onRemoveAdsClicked() },
            newsSettingsClickListener = { ui.browserUiCallback.startNewsSettings(true) },
            defaultBrowserViewModel = DefaultBrowserViewModel(preferences, activity.defaultBrowserManager.get(), eventsLogger),
            speedDialScrollListener = { ui.bottomNavigation.collapse() },
            incognitoModeSettings = settings
        )
        val favoritesView = FavoritesFactory(
            object : SecureRequestable {
                // Reads isIncognito on each call, so the answer follows the mode in force when
                // asked, not the mode at creation.
                override fun isSecure() = settings.isIncognito
            },
            database.historyDao(), urlHelpers(), database.favorites(), database, screenshotManager,
            themeChangeSubject, preferences, CrashlyticsLoggerSingleton.get()
        ).favoritesView(activity, speedDialView)
        favoritesView.createGridLayoutList()
        // A tile flagged as the add-new button starts adding a favorite; any other tile's url goes
        // to processItemClick of the address bar that is current at click time.
        favoritesView.itemClickSubject.subscribe {
            if (it.isAddNewFavoriteButton) favoritesView.addNewFavorite() else ui.getCurrentAddressBar().processItemClick(it.url)
        }
        // This comes last because favoritesView could only be built once speedDialView existed,
        // since speedDialView is passed in to favoritesView().
        speedDialView.setupWithFavoritesView(favoritesView)
        return speedDialView
    }
}
