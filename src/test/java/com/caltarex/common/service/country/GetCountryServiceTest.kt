/*
 * Starts the local ApiServer once for the whole class. It checks that GetCountryService, asked to
 * fetch the country by IP, stores the code and name the server returns in the country settings.
 * The user-properties updater is subclassed to return empty properties. At the end its job is
 * completed and the country singleton cleared, so no work or state is left for other tests.
 */
package com.caltarex.common.service.country

import com.caltarex.browser.lite.di.ServiceModule
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.newSingleThreadExecutor
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.AmplitudeUserPropertiesUpdater
import com.caltarex.loggers.implmentation.ApiErrorEventLogger
import com.caltarex.loggers.models.AmplitudeUserProperties
import com.caltarex.stubs.ApiServer
import com.google.gson.GsonSingleton
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.RetrofitSingleton

@RunWith(RobolectricTestRunner::class)
class GetCountryServiceTest {
    companion object {
        private val server = ApiServer()

        /**
         * The server lives in the companion object, so one instance serves every test and is shut
         * down after the last one.
         */
        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    @Test
    fun withoutASimCountryTheCountryOfTheIpIsStored() {
        // Only the user-properties content is left out (its full updater needs the browser's tabs).
        val userProperties = object : AmplitudeUserPropertiesUpdater(GsonSingleton.get()) {
            override suspend fun generateProperties() = AmplitudeUserProperties()
        }
        val countrySettings = CountrySettingsSingleton.get()
        val service = GetCountryService(newSingleThreadExecutor(), ServiceModule.countryService(RetrofitSingleton.get()),
            ApiErrorEventLogger(AmplitudeLoggerSingleton.get()), userProperties, CrashlyticsLoggerSingleton.get(), context(), countrySettings)

        // A true result means the fetch succeeded, and the values are written into the same
        // CountrySettings instance held here.
        assertTrue(service.tryFetchCountryByIp(true))

        assertEquals("US", countrySettings.code)
        assertEquals("United States", countrySettings.name)
        userProperties.job.complete()
        CountrySettingsSingleton.onCleared()
    }
}
