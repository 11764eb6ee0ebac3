/*
 * Tests VpnServersRetriever with two sources: the stub API server and a MockWebServer that returns
 * a page that is not a server list. The first test sets the country to "fr" and expects the
 * downloaded list, three servers with "de" among them, to be returned and written to the private
 * config file. The second expects the two bundled servers when the download cannot be used. Each
 * test clears the retriever's static cache, so the cached list does not carry over to the other
 * test.
 */
package com.caltarex.vpncore.repository

import com.caltarex.browser.lite.di.RestModule
import com.caltarex.browser.lite.di.ServiceModule
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.common.utils.BaseFsUtilsSingleton
import com.caltarex.di.ApplicationContextProviderSingleton
import com.caltarex.stubs.ApiServer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.RetrofitSingleton

@RunWith(RobolectricTestRunner::class)
class VpnServersRetrieverTest {
    companion object {
        /**
         * One stub API server serves both tests; the second test makes its own server and does not
         * use this one.
         */
        private val server = ApiServer()

        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    @Test
    fun afterAnUpdateTheServerListForTheCountryIsStoredOverTheBundledOne() = runBlocking {
        // The shared country singleton is set to "fr" and wrapped in the provider that the
        // server-list request reads.
        val france = countrySettingsProvider(CountrySettingsSingleton.get().apply { code = "fr" })
        val retriever = VpnServersRetriever(
            RestModule.provideVpnServersListProvider(ServiceModule.vpnApiService(RetrofitSingleton.get()), france, provideBuildConfigInfoProvider()),
            BaseFsUtilsSingleton.get(), ApplicationContextProviderSingleton.get())

        // applyBundledConfig returns three servers here, one more than the two bundled ones the
        // second test expects.
        val servers = retriever.applyBundledConfig()

        assertEquals(listOf("fastest_server", "us", "de"), servers.map { it.server })
        // The file name comes from the retriever's companion object, so the test reads the same
        // file the retriever wrote. The !! fails the test if nothing was stored.
        val stored = BaseFsUtilsSingleton.get().readStringFromPrivateFile(VpnServersRetriever.vpnConfigFileName)!!
        assertTrue(stored.contains("de.vpn.example"))
        // The cache is static, so without this call the next test could get this list without any
        // download.
        VpnServersRetriever.clearCachedVpnServers()
    }

    @Test
    fun aDownloadThatIsNotAServerListGivesTheBundledServers() = runBlocking {
        // Only one response is queued, so a second request from the retriever would get no answer
        // from this server.
        val broken = MockWebServer().apply { enqueue(MockResponse().setBody("<html>maintenance</html>")) }
        // The base URL points every VPN API call at the page server instead of the stub API
        // server.
        val api = ServiceModule.vpnApiService(Retrofit.Builder().baseUrl(broken.url("/")).build())
        val retriever = VpnServersRetriever(
            RestModule.provideVpnServersListProvider(api, countrySettingsProvider(CountrySettingsSingleton.get()), provideBuildConfigInfoProvider()),
            BaseFsUtilsSingleton.get(), ApplicationContextProviderSingleton.get())

        // The HTML body is not a server list, so the expected result is the two bundled servers,
        // "fastest_server" and "us".
        assertEquals(listOf("fastest_server", "us"), retriever.getVpnServers().map { it.server })
        broken.shutdown()
        // The static cache is cleared here too, so the fallback list does not reach later tests.
        VpnServersRetriever.clearCachedVpnServers()
    }
}
