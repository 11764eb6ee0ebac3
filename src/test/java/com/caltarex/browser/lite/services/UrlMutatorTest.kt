/*
 * Checks, under Robolectric, that UrlMutator turns typed text into either a web address or a
 * search URL, and that mutating a search URL adds referral parameters. The helper wires the
 * mutator from the same singletons the app uses. The country settings feed both the search engine
 * router and the referral manager, and the router is handed to the referral manager in turn.
 */
package com.caltarex.browser.lite.services

import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.browser.lite.settings.countrySettingsProvider
import com.caltarex.common.CountrySettingsSingleton
import com.caltarex.common.utils.LocaleHelperSingleton
import com.caltarex.di.ConfigModule
import com.caltarex.privacysetttings.service.HttpsRouterSingleton
import com.caltarex.suggestions.search_engine.SearchEngine
import com.caltarex.suggestions.search_engine.SearchEngineRouter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlMutatorTest {
    /** Built as MainActivityInjector builds it. */
    private fun urlMutator(): UrlMutator {
        val countrySettings = CountrySettingsSingleton.get()
        val router = SearchEngineRouter(ConfigModule.languageProvider(LocaleHelperSingleton.get()),
            countrySettingsProvider(countrySettings), provideBuildConfigInfoProvider(),
            ConfigModule.provideApplicationConfigProvider(), AlohaStringProviderSingleton.get())
        val referralManager = ReferralManager(ReferralManagerHelperImpl(countrySettings), router,
            provideBuildConfigInfoProvider(), AlohaStringProviderSingleton.get())
        return UrlMutator(referralManager, HttpsRouterSingleton.get(), SettingsSingleton.get())
    }

    @Test
    fun enteredTextBecomesAnAddressOrASearchWithReferralParameters() = runBlocking {
        val mutator = urlMutator()

        // A bare host gets the http scheme put in front of it. Text that already has a scheme and
        // a path comes back unchanged, so the engine argument only matters when the text is
        // treated as a search.
        assertEquals("http://example.org", mutator.normalizeToUrl("example.org", SearchEngine.BING))
        assertEquals("https://example.org/a", mutator.normalizeToUrl("https://example.org/a", SearchEngine.BING))

        val search = mutator.normalizeToUrl("red apples", SearchEngine.YANDEX)
        // The search URL itself is the assertion message, so a failing run shows what was built.
        // The space in the query is expected to be encoded as a plus.
        assertTrue(search, search.contains("yandex") && search.contains("red+apples"))
        // Only the mutated Yandex search URL is checked for a clid parameter.
        assertTrue(mutator.mutateUrl(search, SearchEngine.YANDEX).contains("clid="))
    }
}
