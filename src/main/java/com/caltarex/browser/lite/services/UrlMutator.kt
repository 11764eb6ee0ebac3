package com.caltarex.browser.lite.services

import com.caltarex.browser.lite.settings.Settings
import com.caltarex.browser.lite.utils.HtmlUrl
import com.caltarex.privacysetttings.service.HttpsRouter
import com.caltarex.suggestions.search_engine.SearchEngine

/**
 * Turns what the user entered into the address that is loaded: a search for plain text, then the
 * referral parameters and the HTTPS upgrade.
 */
class UrlMutator(
    private val referralManager: ReferralManager,
    private val httpsRouter: HttpsRouter,
    private val settings: Settings
) {

    fun normalizeToUrl(input: String, searchEngine: SearchEngine): String =
        HtmlUrl.normalize(input, searchEngine, referralManager.searchEngineRouter)

    suspend fun mutateUrl(url: String, searchEngine: SearchEngine): String =
        httpsRouter.mutateUrlWithHttpsSettings(referralManager.mutateUrlWithReferrals(url, searchEngine))
}
