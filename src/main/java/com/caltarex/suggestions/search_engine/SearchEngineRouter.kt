/*
 * Builds the URL a typed query is sent to for a chosen search engine. The constructor picks a
 * custom search id by which build check on buildConfigInfoProvider passes and bakes it into a
 * Google custom search template once. resolveSearchUrl returns that template only for GOOGLE when
 * isGoogleCustomSearchAvailable is true; otherwise it returns the engine's own searchUrl.
 * mutateQueryForSearch fills the {yandex_domain}, {language_code} and {country_code} placeholders,
 * then hands the result to URLUtil.composeSearchUrl, which puts the query in place of %s.
 */
package com.caltarex.suggestions.search_engine

import android.webkit.URLUtil
import com.caltarex.common.extensions.isFly
import com.caltarex.common.extensions.isFlyRefurbished
import com.caltarex.common.extensions.isVertex
import com.caltarex.common.utils.shouldBeAbleToUseGoogleCustomSearch
import com.caltarex.di.ApplicationConfigProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.di.LanguageProvider
import com.caltarex.di.StringProvider
import com.caltarex.suggestions.R

class SearchEngineRouter(
    private val languageProvider: LanguageProvider,
    private val countrySettingsProvider: CountrySettingsProvider,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val applicationConfigProvider: ApplicationConfigProvider,
    stringProvider: StringProvider
) {

    private val googleCseId: String
    private val googleSearchUrlTemplate: String

    init {
        // The checks run in order, so the first match wins; when none matches, the aloha id is
        // used.
        googleCseId = when {
            buildConfigInfoProvider.isFly() -> stringProvider.getString(R.string.google_cse_id_fly)
            buildConfigInfoProvider.isVertex() -> stringProvider.getString(R.string.google_cse_id_vertex)
            buildConfigInfoProvider.isFlyRefurbished() -> stringProvider.getString(R.string.google_cse_id_fly_refurbished)
            else -> stringProvider.getString(R.string.google_cse_id_aloha)
        }
        // %s is left for composeSearchUrl, and the brace placeholders are filled on each call, so
        // later language or country changes still apply.
        googleSearchUrlTemplate = "https://cse.google.com/cse?q=%s&cx=$googleCseId&hl={language_code}&gl={country_code}"
    }

    fun resolveSearchUrl(searchEngine: SearchEngine): String {
        return if (searchEngine == SearchEngine.GOOGLE && isGoogleCustomSearchAvailable()) {
            googleSearchUrlTemplate
        } else {
            searchEngine.searchUrl
        }
    }

    fun mutateQueryForSearch(query: String, searchEngine: SearchEngine): String {
        // Example: language "pt-BR" gives "pt", and a null country code becomes "us". A replace on
        // a URL that lacks that placeholder leaves it unchanged. getYandexDomain runs on every
        // call, even for engines other than Yandex.
        return URLUtil.composeSearchUrl(
            query,
            resolveSearchUrl(searchEngine)
                .replace("{yandex_domain}", getYandexDomain())
                .replace("{language_code}", languageProvider.language().split("-").getOrNull(0) ?: "en")
                .replace("{country_code}", countrySettingsProvider.code ?: "us"),
            "%s"
        )
    }

    /**
     * Both conditions must hold. The config is read on each call, so a changed
     * useGoogleCustomSearch takes effect on the next URL resolution.
     */
    fun isGoogleCustomSearchAvailable(): Boolean {
        return buildConfigInfoProvider.versionType.shouldBeAbleToUseGoogleCustomSearch() &&
                applicationConfigProvider.provideConfig().searchSettings.useGoogleCustomSearch
    }
}
