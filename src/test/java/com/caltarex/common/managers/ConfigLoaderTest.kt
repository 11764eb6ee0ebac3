/*
 * Exercises the config loader, wired as the launcher wires it, against the local ApiServer stub
 * across two starts. A first run with the country set to de fetches the config, saves it as
 * base_config.json in the app's files and sets the settings' search engine from the config's
 * default. A later run with the server down reads the saved file back into the global baseConfig
 * but keeps an engine the user picked. baseConfig is shared global state, so it is reset between
 * the runs and after the test, along with the singletons.
 */
package com.caltarex.common.managers

import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.ServiceModule
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.setDefaultSearchEngine
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.common.utils.BaseFsUtilsSingleton
import com.caltarex.di.ConfigModule
import com.caltarex.di.baseConfig
import com.caltarex.common.config.data.BaseConfig
import com.caltarex.stubs.ApiServer
import com.caltarex.suggestions.search_engine.SearchEngine
import com.google.gson.GsonSingleton
import kotlinx.coroutines.runBlocking
import com.caltarex.common.SharedPreferencesProviderImplSingleton
import com.caltarex.common.utils.PreferencesSingleton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.RetrofitSingleton
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConfigLoaderTest {

    @After
    fun clearSingletons() {
        // Resets the global config first, then each singleton the loader and the settings used, so
        // the next test starts from defaults.
        baseConfig = BaseConfig()
        listOf(SettingsSingleton::onCleared, CountrySettingsSingleton::onCleared, AlohaBrowserPreferencesSingleton::onCleared,
            PreferencesSingleton::onCleared, SharedPreferencesProviderImplSingleton::onCleared, BaseFsUtilsSingleton::onCleared).forEach { it() }
    }

    // Built as LauncherActivityInjector builds it.
    private fun configLoader() = ConfigModule.provideConfigLoader(
        countrySettingsProvider(CountrySettingsSingleton.get()), GsonSingleton.get(), context(),
        ServiceModule.configService(RetrofitSingleton.get()), provideBuildConfigInfoProvider(), BaseFsUtilsSingleton.get(),
        setDefaultSearchEngine(AlohaBrowserPreferencesSingleton.get(), SettingsSingleton.get()))

    @Test
    fun firstRunFetchesSavesAndSetsTheCountryEngineThenLaterRunsRestoreTheSavedConfig() {
        CountrySettingsSingleton.get().code = "de"
        val server = ApiServer().apply { start() }
        try {
            // isFirstRun is set only on this loader. The server is shut down in finally, even if
            // loading throws, so the second run cannot reach it.
            runBlocking { configLoader().apply { isFirstRun = true }.loadConfigAsync() }
        } finally {
            server.shutdown()
        }

        // The config names its engine with the string duckduck, and the settings end up holding
        // SearchEngine.DUCKDUCKGO.
        assertEquals("duckduck", baseConfig.searchSettings.defaultSearchEngine)
        val saved = File(context().context().filesDir, "base_config.json").readText()
        assertTrue(saved.contains("duckduck"))
        assertEquals(SearchEngine.DUCKDUCKGO, SettingsSingleton.get().searchEngine)

        // Next start (server away): the saved config comes back and the user's engine stays.
        baseConfig = BaseConfig()
        // The user's choice is made before the second load. This time the loader is built without
        // setting isFirstRun, and the choice must survive.
        SettingsSingleton.get().searchEngine = SearchEngine.BING
        runBlocking { configLoader().loadConfigAsync() }

        assertEquals("duckduck", baseConfig.searchSettings.defaultSearchEngine)
        assertEquals(SearchEngine.BING, SettingsSingleton.get().searchEngine)
    }
}
