/*
 * Checks which source seeds the speed dial, depending on whether the network is available. Each
 * case builds an empty in-memory Room database and runs the configurator's setup with the build's
 * country list. It then reads back the titles of the favorites that are not deleted, in position
 * order. The online test expects the stub API server's list for "de", and the offline test expects
 * the shipped list for "ru". The two cases share only the class-wide server and the country
 * singleton, whose code each case sets before setup.
 */
package com.caltarex.speeddial.service

import androidx.room.Room
import com.caltarex.browser.lite.BuildConfig
import com.caltarex.browser.lite.di.assets
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.provideFavoritesRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.stubs.ApiServer
import com.google.gson.GsonSingleton
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InitialSpeedDialConfiguratorTest {
    companion object {
        /**
         * One stub server serves the whole class: it starts before the first test and shuts down
         * after the last.
         */
        private val server = ApiServer()

        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    private fun seededTitles(countryCode: String, isNetworkAvailable: Boolean): List<String?> {
        // Each call gets a fresh, empty database, so one case's favorites never reach the other.
        // allowMainThreadQueries is needed because setup and the query run on the test's own
        // thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()
        val favorites = provideFavoritesRepository(db)
        // This mutates the shared singleton, so its code stays at the last country set until
        // another call overwrites it.
        val countrySettings = CountrySettingsSingleton.get().apply { code = countryCode }
        InitialSpeedDialConfigurator(assets(context()), SpeedDialServiceSingleton.get(), favorites, GsonSingleton.get(), provideBuildConfigInfoProvider(), countrySettings)
            .setup(BuildConfig.countries, isNetworkAvailable, false)
        // The titles are copied out before the database is closed, and they keep the order the
        // repository's query gives.
        return favorites.findByIsdeletedFalseOrderByPosition().map { it?.title }.also { db.close() }
    }

    @Test
    fun onlineTheSpeedDialIsSeededFromTheServerListOfTheCountry() {
        assertEquals(listOf("Wikipedia", "Nachrichten"), seededTitles("de", true))
    }

    @Test
    fun offlineTheSpeedDialIsSeededFromTheShippedFileOfTheCountry() {
        assertEquals(listOf("Wikipedia", "Novosti", "Shop"), seededTitles("ru", false))
    }
}
