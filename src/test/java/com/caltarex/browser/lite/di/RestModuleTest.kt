/*
 * Exercises the REST wiring against the replacement API server. The shared Retrofit instance
 * fetches a config for an OS and a country. The VPN server list provider, built through RestModule
 * with country settings set to Germany, returns a JSON list that is parsed with the shared Gson.
 * The expected values are those the replacement server answers with.
 */
package com.caltarex.browser.lite.di

import com.caltarex.common.config.ConfigService
import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.stubs.ApiServer
import com.caltarex.vpncore.data.VpnServersResponse
import com.caltarex.vpncore.repository.VpnApiService
import com.google.gson.GsonSingleton
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.RetrofitSingleton

@RunWith(RobolectricTestRunner::class)
class RestModuleTest {
    companion object {
        private val server = ApiServer()

        /**
         * The server is started and stopped once around the whole class, so both tests talk to the
         * same running server.
         */
        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    @Test
    fun configIsFetchedFromTheApiEndpointForTheOsAndCountry() {
        val config = RetrofitSingleton.get().create(ConfigService::class.java)
            .get(os = "lite", countryCode = "de").execute().body()!!

        assertEquals("duckduck", config.searchSettings.defaultSearchEngine)
        assertEquals("1.3.3.0", config.versions["gp"]?.latestVersionName)
        assertFalse(config.showShortcutPopup)
    }

    @Test
    fun vpnServersAreListedForTheBuildAndTheSettingsCountry() {
        // The country code is set on the object that CountrySettingsSingleton.get() returns before
        // it is wrapped as the provider.
        val germany = countrySettingsProvider(CountrySettingsSingleton.get().apply { code = "de" })
        val provider = RestModule.provideVpnServersListProvider(
            RetrofitSingleton.get().create(VpnApiService::class.java), germany, provideBuildConfigInfoProvider())

        // The body is read raw as a string and parsed separately, so the check covers the JSON as
        // served.
        val json = provider.getVpnServers().execute().body()!!.string()

        val servers = GsonSingleton.get().fromJson(json, VpnServersResponse::class.java).servers!!
        // The order is checked too: the fastest-server entry must come first, then us.
        assertEquals(listOf("fastest_server", "us"), servers.map { it.server })
    }
}
