package com.caltarex.speeddial

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room
import com.caltarex.MoPubSdkInitializerSingleton
import com.caltarex.ads.provider.RevContentOnClickListenerImplSingleton
import com.caltarex.browser.addressbar.CurrentTabInfoProvider
import com.caltarex.browser.addressbar.HttpSiteInfoClickListener
import com.caltarex.browser.addressbar.SpeedDialAddressBar
import com.caltarex.browser.lite.di.AddressBarViewModelFactory
import com.caltarex.browser.lite.presentation.speeddial.factories.FavoritesFactory
import com.caltarex.browser.lite.utils.urlHelpers
import com.caltarex.speeddial.favorites.SecureRequestable
import com.caltarex.browser.lite.di.browserVersion
import com.caltarex.browser.lite.di.searchEngineService
import com.caltarex.common.VpnStatusProvider
import com.caltarex.common.config.data.SearchSettingsConfig
import com.caltarex.common.managers.SecureStateManagerImplementationSingleton
import com.caltarex.common.utils.URLHelpers
import com.caltarex.loggers.implmentation.SearchEngineEventLogger
import com.caltarex.suggestions.search_engine.SearchEnginesListProvider
import com.caltarex.browser.lite.data.speed_dial_theme.SpeedDialThemeProviderSingleton
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.getNetworkStatusObservableProvider
import com.caltarex.browser.lite.di.provideBillingAvailabilityChecker
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.provideCategoriesProvider
import com.caltarex.browser.lite.di.provideCategoriesRepository
import com.caltarex.browser.lite.di.provideFeedCountryChangedSubjectProvider
import com.caltarex.browser.lite.di.provideNewsPreferences
import com.caltarex.browser.lite.di.provideNewsRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.presentation.vpn.LitePremiumInfoProvider
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.common.dialogs.defaultbrowser.SpeedDialDefaultBrowser
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.BaseFsUtilsSingleton
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.common.utils.LocaleHelperSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.di.ApplicationContextProviderSingleton
import com.caltarex.di.ConfigModule
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.implmentation.SpeedDialLogger
import com.caltarex.news.NewsOnClickListenerImpl
import com.caltarex.news.data.model.advertise.MoPubNativeAdModel
import com.caltarex.news.viewpager.NewsViewPager
import com.caltarex.newssettings.data.FeedCountry
import com.caltarex.newssettings.logging.FeedCountryViewLogger
import com.caltarex.newssettings.viewmodel.FeedCountriesProvider
import com.caltarex.newssettings.viewmodel.FeedCountriesViewModel
import com.caltarex.news.di.NewsPageViewModelFactory
import com.caltarex.news.provider.CategoriesProvider.NewsCategoriesState.NewsCategoriesLoaded
import com.caltarex.news.provider.MoPubAdModelFactoryImpl
import com.caltarex.news.provider.NewsServiceSingleton
import com.caltarex.news.viewmodel.NewsCategoriesViewModel
import com.caltarex.newssettings.viewmodel.CategoriesListViewModel
import com.caltarex.speeddial.di.SpeedDialViewModelFactory
import com.caltarex.speeddial.di.TilesViewModelFactory
import com.caltarex.speeddial.headerview.DefaultSpeedDialThemeProvider
import com.caltarex.speeddial.headerview.HeaderView
import com.caltarex.speeddial.headerview.tiles.TilesOnClickListener
import com.caltarex.speeddial.headerview.tiles.TilesPagerView
import com.caltarex.speeddial.headerview.tiles.service.TilesServiceSingleton
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManagerSingleton
import com.caltarex.speeddial.viewmodel.DefaultBrowserViewModel
import com.caltarex.stubs.ApiServer
import com.google.android.material.appbar.NewsTabLayout
import com.mopub.MoPubAdUnitIdProvider
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeedDialNewsTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).build()
    private val server = ApiServer().apply { start() }
    private val settings = SettingsSingleton.get().apply { newsCountryCode = "us" }
    private val preferences = AlohaBrowserPreferencesSingleton.get()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()
    private val categoriesProvider = provideCategoriesProvider(NewsServiceSingleton.get(), settings, provideBuildConfigInfoProvider(),
        provideCategoriesRepository(db), getNetworkStatusObservableProvider(), provideNewsPreferences(PreferencesSingleton.get()),
        provideFeedCountryChangedSubjectProvider(), preferences, provideNewsRepository(db))

    @After
    fun tearDown() {
        server.shutdown()
        categoriesProvider.onCleared()
    }

    /** The speed dial as its factory builds it, with the news of [categoriesProvider]. */
    private fun speedDial(): SpeedDialView {
        val premium = LitePremiumInfoProvider(LiteVpnPreferences(PreferencesSingleton.get()), preferences)
        val eventsLogger = SpeedDialEventsLogger(AmplitudeLoggerSingleton.get())
        val themes = SpeedDialThemeProviderSingleton.get()
        val tiles = TilesPagerView(activity, TilesViewModelFactory(preferences, TilesServiceSingleton.get(), db.tiles(),
            CrashlyticsLoggerSingleton.get(), countrySettingsProvider(CountrySettingsSingleton.get()), context(),
            provideBuildConfigInfoProvider(), { it }, SpeedDialScreenshotManagerSingleton.get(), eventsLogger,
            getNetworkStatusObservableProvider(), ConfigModule.languageProvider(LocaleHelperSingleton.get()), premium),
            object : TilesOnClickListener { override fun onTileClicked(tile: com.caltarex.speeddial.headerview.tiles.models.Tile) {} })
        val header = HeaderView(activity, tiles, BaseFsUtilsSingleton.get(), BehaviorSubject.createDefault(themes.defaultTheme), eventsLogger,
            {}, null, preferences, ApplicationContextProviderSingleton.get(),
            object : DefaultSpeedDialThemeProvider { override fun getDefaultTheme() = themes.defaultTheme },
            settings, provideBuildConfigInfoProvider(), premium)
        val pages = NewsPageViewModelFactory(NewsServiceSingleton.get(), settings,
            ConfigModule.languageProvider(LocaleHelperSingleton.get()), provideBuildConfigInfoProvider(), preferences,
            provideNewsRepository(db),
            MoPubAdModelFactoryImpl(AlohaStringProviderSingleton.get(), ApplicationContextProviderSingleton.get(), settings,
                MoPubSdkInitializerSingleton.get(), RevContentOnClickListenerImplSingleton.get(), preferences,
                countrySettingsProvider(CountrySettingsSingleton.get())),
            context(), SpeedDialLogger(AmplitudeLoggerSingleton.get()),
            ConfigModule.provideSpeedDialConfigProvider(ConfigModule.provideApplicationConfigProvider()),
            MoPubAdUnitIdProvider(provideBuildConfigInfoProvider(), AlohaStringProviderSingleton.get()), premium,
            provideNewsPreferences(PreferencesSingleton.get()))
        val noDefaultBrowser = object : SpeedDialDefaultBrowser {
            override fun determineIfDefaultBrowser(defaultStateCallback: (isDefaultBrowser: Boolean) -> Unit) = defaultStateCallback(true)
            override fun setupDefaultBrowser(activity: AppCompatActivity) {}
        }
        val addressBar = SpeedDialAddressBar(activity).apply {
            setupWith(preferences, object : CurrentTabInfoProvider {
                override fun provideCurrentTabTitle() = ""
                override fun provideCurrentTabUrl() = ""
            }, settings, settings, SearchEnginesListProvider(SearchSettingsConfig()), settings, SecureStateManagerImplementationSingleton.get(),
                object : URLHelpers {
                    override fun isValid(url: String?) = true
                    override fun host(url: String): String? = null
                    override fun cleanUrl(url: String) = url
                },
                AddressBarViewModelFactory(preferences, settings, searchEngineService(ConfigModule.languageProvider(LocaleHelperSingleton.get()), browserVersion())),
                provideBuildConfigInfoProvider(), object : VpnStatusProvider { override val isConnected = false },
                object : HttpSiteInfoClickListener { override fun onHttpSiteInfoClicked() = Unit }, CrashlyticsLoggerSingleton.get(),
                SearchEngineEventLogger(AmplitudeLoggerSingleton.get()), premium)
        }
        return SpeedDialView(activity, header, addressBar, View(activity), NewsCategoriesViewModel(categoriesProvider),
            pages, SpeedDialViewModelFactory(SpeedDialLogger(AmplitudeLoggerSingleton.get())), settings, settings, eventsLogger,
            SpeedDialScreenshotManagerSingleton.get(), PublishSubject.create(), provideFeedCountryChangedSubjectProvider(),
            PublishSubject.create(), PublishSubject.create(), AlohaStringProviderSingleton.get(), provideBuildConfigInfoProvider(),
            provideBillingAvailabilityChecker(ApplicationContextProviderSingleton.get(), provideBuildConfigInfoProvider()),
            NewsOnClickListenerImpl(preferences, SpeedDialLogger(AmplitudeLoggerSingleton.get()), {}, {}), {}, {},
            DefaultBrowserViewModel(preferences, noDefaultBrowser, eventsLogger), {}, settings
        ).also { speedDial ->
            val secure = object : SecureRequestable { override fun isSecure() = false }
            speedDial.setupWithFavoritesView(FavoritesFactory(secure, db.historyDao(), urlHelpers(), db.favorites(), db,
                SpeedDialScreenshotManagerSingleton.get(), PublishSubject.create(), preferences, CrashlyticsLoggerSingleton.get()
            ).favoritesView(activity, speedDial).also { it.createGridLayoutList() })
            activity.setContentView(speedDial)
        }
    }

    /** The category tabs over the news, once they are [expected] (or after 10 s). */
    private fun SpeedDialView.tabs(vararg expected: String): List<String> {
        val tabLayout = findViewById<NewsTabLayout>(R.id.tabLayout)
        var titles = emptyList<String>()
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            titles = (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }
            Thread.sleep(10)
        } while (titles != expected.toList() && System.currentTimeMillis() < deadline)
        return titles
    }

    @Test
    fun aCategoryTurnedOffOrMovedInTheSettingsChangesTheNewsTabs() {
        val speedDial = speedDial()
        assertEquals(listOf("Top stories", "Sport", "Technology"), speedDial.tabs("Top stories", "Sport", "Technology"))

        // as the news settings screen does: edits, then applied when the screen is left
        val categories = CategoriesListViewModel(categoriesProvider)
        val (top, sport, tech) = categoriesProvider.newsCategoriesStateObservable.ofType(NewsCategoriesLoaded::class.java).blockingFirst().categories
        categories.onItemsOrderChanged(listOf(tech, top, sport))
        Thread.sleep(300)
        categories.onCategoryCheckChanged(sport, false)
        Thread.sleep(300)
        categories.applyChanges()

        assertEquals(listOf("Technology", "Top stories"), speedDial.tabs("Technology", "Top stories"))
    }

    /** The titles the current news page shows, once they are [expected] (or after 10 s). */
    private fun SpeedDialView.news(vararg expected: String): List<String> {
        var titles = emptyList<String>()
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            val page = findViewById<NewsViewPager>(R.id.newsViewPager).getCurrentNewsPage()
            titles = (0 until (page?.childCount ?: 0)).mapNotNull { page!!.getChildAt(it).findViewById<TextView>(R.id.title) }
                .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
            Thread.sleep(10)
        } while (titles != expected.toList() && System.currentTimeMillis() < deadline)
        return titles
    }

    @Test
    fun anotherFeedCountryReloadsTheNewsAndNoneHidesThem() {
        val speedDial = speedDial()
        assertEquals(listOf("Top stories", "Sport", "Technology"), speedDial.tabs("Top stories", "Sport", "Technology"))

        // as the feed country screen does
        val countries = FeedCountriesViewModel(FeedCountryViewLogger(AmplitudeLoggerSingleton.get()), settings,
            FeedCountriesProvider(context(), settings, provideBuildConfigInfoProvider()), provideFeedCountryChangedSubjectProvider())
        countries.onCountrySelected(FeedCountry("de", "Germany"))
        assertEquals(listOf("Top stories", "Sport", "Technology", "Lokales"), speedDial.tabs("Top stories", "Sport", "Technology", "Lokales"))
        speedDial.findViewById<NewsTabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        assertEquals(listOf("Neuer Radweg am Fluss eröffnet"), speedDial.news("Neuer Radweg am Fluss eröffnet"))

        countries.onCountrySelected(FeedCountry("none", "None"))
        val tabs = speedDial.findViewById<View>(R.id.tabLayout)
        val deadline = System.currentTimeMillis() + 10_000
        while (tabs.visibility != View.GONE && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, tabs.visibility)
        val page = speedDial.findViewById<NewsViewPager>(R.id.newsViewPager).getCurrentNewsPage()!!
        assertEquals(listOf(MoPubNativeAdModel::class.java), page.recyclerAdapter.getAllItems().map { it.javaClass })
    }
}
