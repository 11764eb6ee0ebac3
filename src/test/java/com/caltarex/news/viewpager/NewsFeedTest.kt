package com.caltarex.news.viewpager

import android.app.Activity
import android.os.Looper
import androidx.room.Room
import com.caltarex.MoPubSdkInitializerSingleton
import com.caltarex.ads.provider.RevContentOnClickListenerImplSingleton
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.provideBillingAvailabilityChecker
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.provideNewsPreferences
import com.caltarex.browser.lite.di.provideNewsRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.presentation.vpn.LitePremiumInfoProvider
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.LocaleHelperSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.di.ApplicationContextProviderSingleton
import com.caltarex.di.ConfigModule
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.implmentation.SpeedDialLogger
import com.caltarex.news.NewsLoadListener
import com.caltarex.news.NewsOnClickListenerImpl
import com.caltarex.news.data.News
import com.caltarex.news.data.NewsCategory
import com.caltarex.news.data.model.BigNewsItemModel
import com.caltarex.news.data.model.SmallNewsItemModel
import com.caltarex.news.di.NewsPageViewModelFactory
import com.caltarex.news.list.NewsRecyclerViewDependencies
import com.caltarex.news.provider.MoPubAdModelFactoryImpl
import com.caltarex.news.provider.NewsServiceSingleton
import com.caltarex.stubs.ApiServer
import com.mopub.MoPubAdUnitIdProvider
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsFeedTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).build()
    private val server = ApiServer()
    private val settings = SettingsSingleton.get().apply { newsCountryCode = "us" }
    private val network = PublishSubject.create<Boolean>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stopServer() = server.shutdown()

    /** The feed as the speed dial builds it: one page per category in a NewsViewPager. */
    private fun pager(vararg categories: String): NewsViewPager {
        val preferences = AlohaBrowserPreferencesSingleton.get()
        val settings = SettingsSingleton.get()
        val factory = NewsPageViewModelFactory(NewsServiceSingleton.get(), settings,
            ConfigModule.languageProvider(LocaleHelperSingleton.get()), provideBuildConfigInfoProvider(), preferences,
            provideNewsRepository(db),
            MoPubAdModelFactoryImpl(AlohaStringProviderSingleton.get(), ApplicationContextProviderSingleton.get(), settings,
                MoPubSdkInitializerSingleton.get(), RevContentOnClickListenerImplSingleton.get(), preferences,
                countrySettingsProvider(CountrySettingsSingleton.get())),
            context(), SpeedDialLogger(AmplitudeLoggerSingleton.get()),
            ConfigModule.provideSpeedDialConfigProvider(ConfigModule.provideApplicationConfigProvider()),
            MoPubAdUnitIdProvider(provideBuildConfigInfoProvider(), AlohaStringProviderSingleton.get()),
            LitePremiumInfoProvider(LiteVpnPreferences(PreferencesSingleton.get()), preferences),
            provideNewsPreferences(PreferencesSingleton.get()))
        val dependencies = NewsRecyclerViewDependencies(settings, AlohaStringProviderSingleton.get(),
            provideBillingAvailabilityChecker(ApplicationContextProviderSingleton.get(), provideBuildConfigInfoProvider()),
            NewsOnClickListenerImpl(preferences, SpeedDialLogger(AmplitudeLoggerSingleton.get()), {}, {}),
            {}, {}, object : NewsLoadListener { override fun onNewsListLoaded() {} }, PublishSubject.create(), network)
        return NewsViewPager(activity, Robolectric.buildAttributeSet().build()).apply {
            adapter = ViewPagerAdapter(activity, categories.map { NewsCategory(it, it) }, factory, dependencies)
            activity.setContentView(this)
        }
    }

    /** Titles of the news rows the current page holds, once they are or begin with [expected] (or after 10 s). */
    private fun NewsViewPager.shows(vararg expected: String): List<String> {
        var titles = emptyList<String>()
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            titles = getCurrentNewsPage()?.recyclerAdapter?.getAllItems().orEmpty()
                .mapNotNull { ((it as? BigNewsItemModel)?.news ?: (it as? SmallNewsItemModel)?.news)?.takeIf { it.itemType == News.NewsType.NEWS } }
                .map { it.plainTitle }
            Thread.sleep(10)
        } while ((titles.isEmpty() || titles.take(expected.size) != expected.toList()) && titles != expected.toList()
            && System.currentTimeMillis() < deadline)
        return titles
    }

    /** Whether the current page comes to show the error state: five empty rows. */
    private fun NewsViewPager.showsErrorRows(): Boolean {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val rows = getCurrentNewsPage()?.recyclerAdapter?.getAllItems().orEmpty()
            if (rows.size == 5 && rows.all { (it as? SmallNewsItemModel)?.news?.itemType == News.NewsType.EMPTY }) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun aCategoryShowsItsFirstPageThenTheNextAtTheBottomAndAnotherCategoryOnSwitching() {
        server.start()
        val feed = pager("top", "sport")
        // a short first page may already be followed by the next one: the list reached its bottom
        assertEquals(listOf("City council approves new park", "Rail line reopens after repairs"),
            feed.shows("City council approves new park", "Rail line reopens after repairs").take(2))

        // what the list's adapter calls when the row before the last is shown
        feed.getCurrentNewsPage()!!.onBottomReached()
        val all = listOf("City council approves new park", "Rail line reopens after repairs", "Museum extends opening hours")
        assertEquals(all, feed.shows(*all.toTypedArray()))

        feed.currentItem = 1
        assertEquals(listOf("Home team wins the final"), feed.shows("Home team wins the final"))
    }

    @Test
    fun aFailedLoadShowsTheErrorRowsAndTheReturnOfTheNetworkLoadsIt() {
        val feed = pager("sport", "top", "tech")
        assertTrue(feed.showsErrorRows())
        // paged away (the pager drops the page) and back
        feed.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        feed.setCurrentItem(0, false)
        assertTrue(feed.showsErrorRows())

        server.start()
        network.onNext(true)
        assertEquals(listOf("Home team wins the final"), feed.shows("Home team wins the final"))
    }
}
