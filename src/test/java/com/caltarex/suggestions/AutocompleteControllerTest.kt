package com.caltarex.suggestions

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.room.Room
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.browser.lite.di.ServiceModule
import com.caltarex.browser.lite.di.bookmarksSearch
import com.caltarex.browser.lite.di.browserVersion
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.historySearch
import com.caltarex.browser.lite.di.provideDethoBookmarksRepository
import com.caltarex.browser.lite.di.provideHistoryRepository
import com.caltarex.browser.lite.di.provideTopSiteRepository
import com.caltarex.browser.lite.di.provideTrendingSearchesRepository
import com.caltarex.browser.lite.di.searchEngineService
import com.caltarex.browser.lite.di.topSitesProvider
import com.caltarex.browser.lite.di.trendingSearchesProvider
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.LocaleHelperSingleton
import com.caltarex.common.utils.URLHelpers
import com.caltarex.di.ConfigModule
import com.caltarex.history.HistoryEntity
import com.caltarex.loggers.AmplitudeLogger
import com.caltarex.loggers.AmplitudeLoggerConfigurator
import com.caltarex.stubs.ApiServer
import com.caltarex.stubs.SuggestServer
import com.caltarex.suggestions.trending.TrendingSearchesLogger
import com.caltarex.suggestions.view.SuggestionsListView
import com.caltarex.suggestions.view.SuggestionsListener
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.RetrofitSingleton

@RunWith(RobolectricTestRunner::class)
class AutocompleteControllerTest {
    companion object {
        private val api = ApiServer()
        private val suggest = SuggestServer()

        @BeforeClass @JvmStatic fun startServers() = api.start().also { suggest.start() }

        @AfterClass @JvmStatic fun stopServers() = api.shutdown().also { suggest.shutdown() }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val db = Room.inMemoryDatabaseBuilder(activity, RoomDataSource::class.java).allowMainThreadQueries().build()
    private val settings = SettingsSingleton.get()
    private val clicks = mutableListOf<String>()
    private val logger = TrendingSearchesLogger(AmplitudeLogger(object : AmplitudeLoggerConfigurator {
        override fun shouldSendDiagnostics() = false
    }))
    private val panel = SuggestionsListView(activity, null).apply {
        setupWith(settings, settings, object : SuggestionsListener {
            override fun onSuggestionClicked(model: SuggestionModel) { clicks.add("open ${model.url}") }
            override fun onSuggestionArrowClicked(model: SuggestionModel) { clicks.add("insert ${model.url}") }
        }, logger)
        activity.setContentView(this)
    }
    private val controller = AutocompleteController(
        panel, historySearch(provideHistoryRepository(db)), bookmarksSearch(provideDethoBookmarksRepository(db)), settings, settings,
        topSitesProvider(provideTopSiteRepository(db), ServiceModule.topSitesService(RetrofitSingleton.get()), CrashlyticsLoggerSingleton.get()),
        searchEngineService(ConfigModule.languageProvider(LocaleHelperSingleton.get()), browserVersion()), context(),
        object : URLHelpers {
            override fun isValid(url: String?) = url != null && Patterns.WEB_URL.matcher(url).matches()
            override fun host(url: String): String? = null
            override fun cleanUrl(url: String) = url
        },
        AlohaStringProviderSingleton.get(),
        trendingSearchesProvider(ServiceModule.trendingSearchesService(RetrofitSingleton.get()), provideTrendingSearchesRepository(db),
            AlohaBrowserPreferencesSingleton.get(), ConfigModule.provideApplicationConfigProvider(), countrySettingsProvider(CountrySettingsSingleton.get())),
        logger
    )

    @Test
    fun typingShowsTheTopSiteTheEnginesSuggestionsAndHistoryAndBookmarkMatches() {
        provideHistoryRepository(db).insert(HistoryEntity("Weekly planner", "https://planner.example/week", "planner.example", 1, createdAt = 1))
        provideDethoBookmarksRepository(db).save(BookmarkEntity("Web notes", "https://notes.example/"))

        controller.start("w", 1, settings.searchEngine)
        idleUntil { provideTopSiteRepository(db).count() > 0 }
        controller.start("we", 2, settings.searchEngine)
        val expected = listOf("weather.example", "weather today", "weather tomorrow", "weather radar", "web browser",
            "Weekly planner", "https://planner.example/week", "Web notes", "https://notes.example/")
        idleUntil { texts(panel) == expected }

        assertEquals(expected, texts(panel))
        rows()[1].performClick()
        rows()[5].findViewById<View>(R.id.arrow_icon_image_view).performClick()
        assertEquals(listOf("open weather today", "insert https://planner.example/week"), clicks)
    }

    @Test
    fun aBlankQueryShowsTrendingSearchesUnlessTheClipboardHoldsALink() {
        controller.start("", 1, settings.searchEngine)
        idleUntil { texts(panel).size == 3 }
        assertEquals(listOf("Trending searches", "weather today", "football results"), texts(panel))

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://example.com/page"))
        controller.start("", 2, settings.searchEngine)
        idleUntil { texts(panel).size == 2 }
        assertEquals(listOf("Link from clipboard", "https://example.com/page"), texts(panel))
    }

    private fun rows() = (panel.getChildAt(0) as ViewGroup).let { rows -> (0 until rows.childCount).map { rows.getChildAt(it) } }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (!condition() && System.currentTimeMillis() < end)
    }
}
