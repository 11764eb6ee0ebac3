package com.caltarex.news.viewmodel

import android.os.Looper
import androidx.room.Room
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.provideNewsPreferences
import com.caltarex.browser.lite.di.provideNewsRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.presentation.vpn.LitePremiumInfoProvider
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.LocaleHelperSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.di.ConfigModule
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.implmentation.SpeedDialLogger
import com.caltarex.news.data.model.BigNewsItemModel
import com.caltarex.news.data.model.ProgressModel
import com.caltarex.news.data.model.SmallNewsItemModel
import com.caltarex.news.di.NewsPageViewModelFactory
import com.caltarex.news.provider.MoPubAdModelFactory
import com.caltarex.news.provider.NewsServiceSingleton
import com.caltarex.stubs.ApiServer
import com.mopub.MoPubAdUnitIdProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsPageViewModelTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).build()

    // The feed's ads belong to another issue: their slots get a plain row here.
    private val adSlots = object : MoPubAdModelFactory {
        override fun creteMoPubAdModel(adUnitId: String) = ProgressModel()
    }

    private fun newsPage(category: String): NewsPageViewModel {
        val preferences = AlohaBrowserPreferencesSingleton.get()
        return NewsPageViewModelFactory(NewsServiceSingleton.get(), SettingsSingleton.get().apply { newsCountryCode = "us" },
            ConfigModule.languageProvider(LocaleHelperSingleton.get()), provideBuildConfigInfoProvider(), preferences,
            provideNewsRepository(db), adSlots, context(), SpeedDialLogger(AmplitudeLoggerSingleton.get()),
            ConfigModule.provideSpeedDialConfigProvider(ConfigModule.provideApplicationConfigProvider()),
            MoPubAdUnitIdProvider(provideBuildConfigInfoProvider(), AlohaStringProviderSingleton.get()),
            LitePremiumInfoProvider(LiteVpnPreferences(PreferencesSingleton.get()), preferences),
            provideNewsPreferences(PreferencesSingleton.get())
        ).create(NewsPageViewModel::class.java).apply { categoryId = category }
    }

    private inline fun <reified S : NewsViewState> NewsPageViewModel.await(load: NewsPageViewModel.() -> Unit): S {
        val states = getNewsViewStateFlowable().filter { it is S }.test()
        load()
        val deadline = System.currentTimeMillis() + 10_000
        while (states.valueCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return states.values().last() as S
    }

    private fun titles(rows: List<Any>) =
        rows.map { (it as? BigNewsItemModel)?.news?.plainTitle ?: (it as? SmallNewsItemModel)?.news?.plainTitle }

    @Test
    fun theFirstPageThenTheNextFromTheServersOffset() {
        val server = ApiServer().apply { start() }
        val page = newsPage("top")

        val first = page.await<NewsViewState.LoadedNewsState> { loadNews(force = true) }
        assertEquals(listOf("City council approves new park", "Rail line reopens after repairs"), titles(first.news).filterNotNull())

        val next = page.await<NewsViewState.MoreNewsState> { loadNews(loadMore = true) }
        assertEquals(listOf("Museum extends opening hours"), titles(next.news).filterNotNull())
        server.shutdown()
    }

    @Test
    fun aFailedFirstLoadShowsTheErrorState() {
        ApiServer().apply { start(); shutdown() }

        newsPage("top").await<NewsViewState.ErrorNewsState> { loadNews(force = true) }
    }
}
