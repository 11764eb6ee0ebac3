package com.caltarex.speeddial.headerview.tiles

import android.os.Looper
import androidx.room.Room
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.presentation.main.receiver.networkChangeSubject
import com.caltarex.browser.lite.presentation.vpn.LitePremiumInfoProvider
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.LocaleHelperSingleton
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.di.ConfigModule
import com.caltarex.di.NetworkStatusObservableProvider
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.speeddial.SpeedDialEventsLogger
import com.caltarex.speeddial.di.TilesViewModelFactory
import com.caltarex.speeddial.headerview.tiles.models.Tile
import com.caltarex.speeddial.headerview.tiles.service.TilesServiceSingleton
import com.caltarex.speeddial.screenshot.SpeedDialScreenshotManagerSingleton
import com.caltarex.stubs.ApiServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TilesViewModelTest {
    companion object {
        private val server = ApiServer()

        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    @Test
    fun tilesAreLoadedFromTheServerAndCached() {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()
        val preferences = AlohaBrowserPreferencesSingleton.get()
        val viewModel = TilesViewModelFactory(preferences, TilesServiceSingleton.get(), db.tiles(), CrashlyticsLoggerSingleton.get(),
            countrySettingsProvider(CountrySettingsSingleton.get().apply { code = "de" }), context(), provideBuildConfigInfoProvider(), { it },
            SpeedDialScreenshotManagerSingleton.get(), SpeedDialEventsLogger(AmplitudeLoggerSingleton.get()),
            object : NetworkStatusObservableProvider { override fun provideNetworkStatusObservable() = networkChangeSubject },
            ConfigModule.languageProvider(LocaleHelperSingleton.get()), LitePremiumInfoProvider(LiteVpnPreferences(PreferencesSingleton.get()), preferences)
        ).create(TilesViewModel::class.java)
        var shown: List<Tile>? = null
        viewModel.getTilesListObservable().subscribe { shown = it }

        viewModel.loadTiles()
        val deadline = System.currentTimeMillis() + 10_000
        while (shown == null && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

        assertEquals(listOf(1L, 2L, 3L), shown?.map { it.id })
        assertEquals(listOf(1L, 2L, 3L), db.tiles().findTop3ByOrderById().map { it.id })
        assertEquals("3", preferences.speedDialTilesOffsetString)
        db.close()
    }
}
