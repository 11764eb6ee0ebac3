package com.caltarex.news.viewpager

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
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
import com.caltarex.news.R
import com.caltarex.news.data.NewsCategory
import com.caltarex.news.di.NewsPageViewModelFactory
import com.caltarex.news.list.NewsRecyclerView
import com.caltarex.news.list.NewsRecyclerViewDependencies
import com.caltarex.news.provider.MoPubAdModelFactoryImpl
import com.caltarex.news.provider.NewsServiceSingleton
import com.caltarex.stubs.ApiServer
import com.mopub.MoPubAdUnitIdProvider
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

    /** Titles shown by the current page, once they are [expected] (or after 10 s). */
    private fun NewsViewPager.shows(vararg expected: String): List<String> {
        var titles = emptyList<String>()
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val page = getCurrentNewsPage()
            titles = (0 until (page?.childCount ?: 0)).mapNotNull { page!!.getChildAt(it).findViewById<TextView>(R.id.title) }
                .filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
            if (titles == expected.toList()) break
            Thread.sleep(10)
        }
        return titles
    }

    private fun NewsRecyclerView.scrollToEnd() = scrollToPosition(adapter!!.itemCount - 1)

    @Test
    fun aCategoryShowsItsFirstPageThenTheNextOnScrollingAndAnotherCategoryOnSwitching() {
        server.start()
        val feed = pager("top", "sport")
        assertEquals(listOf("City council approves new park", "Rail line reopens after repairs"),
            feed.shows("City council approves new park", "Rail line reopens after repairs"))

        feed.getCurrentNewsPage()!!.scrollToEnd()
        val all = listOf("City council approves new park", "Rail line reopens after repairs", "Museum extends opening hours")
        assertEquals(all, feed.shows(*all.toTypedArray()))

        feed.currentItem = 1
        assertEquals(listOf("Home team wins the final"), feed.shows("Home team wins the final"))
    }

    @Test
    fun aFailedLoadShowsTheErrorRowsAndTheReturnOfTheNetworkLoadsIt() {
        val feed = pager("sport")
        assertEquals(emptyList<String>(), feed.shows())
        assertEquals(5, feed.getCurrentNewsPage()!!.adapter!!.itemCount)

        server.start()
        network.onNext(true)
        assertEquals(listOf("Home team wins the final"), feed.shows("Home team wins the final"))
    }
}
