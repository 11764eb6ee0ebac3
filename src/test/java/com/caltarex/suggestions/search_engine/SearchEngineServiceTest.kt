/*
 * Builds the search-engine service through the DI helpers and sends "wea" to every SearchEngine
 * value. Each engine must return the same three suggestions from the stub suggestion server. So
 * each engine's parse strategy has to turn the response it receives into that one list. The server
 * starts once for the class and stops after it.
 */
package com.caltarex.suggestions.search_engine

import com.caltarex.browser.lite.di.browserVersion
import com.caltarex.browser.lite.di.searchEngineService
import com.caltarex.common.utils.LocaleHelperSingleton
import com.caltarex.di.ConfigModule
import com.caltarex.stubs.SuggestServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchEngineServiceTest {
    companion object {
        private val server = SuggestServer()

        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    @Test
    fun everyEnginesSuggestionsComeThroughItsParseStrategy() {
        val service = searchEngineService(ConfigModule.languageProvider(LocaleHelperSingleton.get()), browserVersion())

        for (engine in SearchEngine.values()) {
            // The engine's name is the failure message, so a failure names the engine whose
            // parsing broke.
            assertEquals(engine.name, listOf("weather today", "weather tomorrow", "weather radar"), service.makeSearch("wea", engine))
        }
    }
}
