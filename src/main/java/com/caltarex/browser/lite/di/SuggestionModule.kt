/*
 * Wires the sources of address-bar suggestions: the search engine service, the default engine
 * configurator, history and bookmark lookups, top sites and trending searches. History and
 * bookmark searches take one SQL LIKE pattern and match it against both title and URL. They strip
 * the % signs from both ends of the pattern to get the text each SuggestionModel carries. The
 * search engine API may get an interceptor that sends its requests to another host.
 */
package com.caltarex.browser.lite.di

import com.caltarex.bookmarks.BookmarksRepository
import com.caltarex.browser.lite.Application
import com.caltarex.browser.lite.R
import com.caltarex.common.BrowserVersionProvider
import com.caltarex.common.managers.ConfigLoader
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.ApplicationConfigProvider
import com.caltarex.di.CountrySettingsProvider
import com.caltarex.di.LanguageProvider
import com.caltarex.history.HistoryRepository
import com.caltarex.loggers.RemoteLogger
import com.caltarex.suggestions.SuggestionModel
import com.caltarex.suggestions.search_engine.AlohaDefaultSearchEngineConfigurator
import com.caltarex.suggestions.search_engine.BookmarksSearch
import com.caltarex.suggestions.search_engine.HistorySearch
import com.caltarex.suggestions.search_engine.ParseStrategyFactory
import com.caltarex.suggestions.search_engine.SearchEngineApi
import com.caltarex.suggestions.search_engine.SearchEngineService
import com.caltarex.suggestions.search_engine.SearchEngineServiceImpl
import com.caltarex.suggestions.search_engine.SearchSettings
import com.caltarex.suggestions.top_sites.TopSiteRepository
import com.caltarex.suggestions.top_sites.TopSitesProvider
import com.caltarex.suggestions.top_sites.TopSitesProviderImpl
import com.caltarex.suggestions.top_sites.TopSitesService
import com.caltarex.suggestions.trending.TrendingSearchesProvider
import com.caltarex.suggestions.trending.TrendingSearchesProviderImpl
import com.caltarex.suggestions.trending.TrendingSearchesRepository
import com.caltarex.suggestions.trending.TrendingSearchesService
import com.ioc.Dependency
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor

/**
 * The interceptor, or null, is chosen once, when this service is built. Changing the string
 * resource later does not affect a service that already exists.
 */
@Dependency
fun searchEngineService(languageProvider: LanguageProvider, browserVersionProvider: BrowserVersionProvider): SearchEngineService =
    SearchEngineServiceImpl(ParseStrategyFactory(), SearchEngineApi(languageProvider, browserVersionProvider, suggestionsEndpoint()))

/**
 * The engines' suggestion URLs (SearchEngine) are the engines' public servers; when the string
 * suggestions_endpoint is set (runs and tests: the stand-in on this machine, stubs/server), each
 * request goes there instead, with its path and query kept.
 */
private fun suggestionsEndpoint(): Interceptor? {
    // When the string does not parse as an http or https URL, toHttpUrlOrNull gives null. No
    // interceptor is then added, and requests go to each engine's own host.
    val endpoint = Application.context.getString(R.string.suggestions_endpoint).toHttpUrlOrNull() ?: return null
    // Only scheme, host and port are swapped. For example, a request with path /complete and query
    // q=a keeps that path and query but goes to the endpoint's scheme, host and port. HttpUrl
    // reports an explicit port even when the string names none, so the default port of the
    // endpoint's scheme is used.
    return Interceptor { chain ->
        val url = chain.request().url.newBuilder().scheme(endpoint.scheme).host(endpoint.host).port(endpoint.port).build()
        // newBuilder copies the method, headers and body of the original request, so only its URL
        // changes.
        chain.proceed(chain.request().newBuilder().url(url).build())
    }
}

@Dependency
fun setDefaultSearchEngine(preferences: AlohaBrowserPreferences, searchSettings: SearchSettings): ConfigLoader.DefaultSearchEngineConfigurator =
    AlohaDefaultSearchEngineConfigurator(preferences, searchSettings)

/**
 * History entries whose title or URL match the LIKE pattern; the typed text (the pattern without
 * its wildcards) is what the rows bold.
 */
@Dependency
fun historySearch(historyRepository: HistoryRepository): HistorySearch = object : HistorySearch {
    // The same pattern is passed as both the title and the URL argument, and limit caps how many
    // rows come back. For example, the query %git% gives rows whose highlight text is git. A row
    // with a null URL gets an empty URL through orEmpty.
    override fun searchForSuggestion(query: String, limit: Int): List<SuggestionModel> =
        historyRepository.findByTitleOrUrl(query, query, limit).map { SuggestionModel(it.url.orEmpty(), query.trim('%'), it.title) }
}

/**
 * Bookmarks (not folders) whose title or URL match the LIKE pattern.
 */
@Dependency
fun bookmarksSearch(bookmarksRepository: BookmarksRepository): BookmarksSearch = object : BookmarksSearch {
    // Unlike the history search, there is no limit. Folders are dropped after the query, so the
    // result can hold fewer items than the rows matched.
    override fun searchForSuggestion(query: String): List<SuggestionModel> =
        bookmarksRepository.findByQuery(query, query).filter { !it.isFolder }.map { SuggestionModel(it.url, query.trim('%'), it.title) }
}

@Dependency
fun topSitesProvider(repository: TopSiteRepository, service: TopSitesService, remoteLogger: RemoteLogger): TopSitesProvider =
    TopSitesProviderImpl(repository, service, remoteLogger)

@Dependency
fun trendingSearchesProvider(
    service: TrendingSearchesService,
    repository: TrendingSearchesRepository,
    preferences: AlohaBrowserPreferences,
    configProvider: ApplicationConfigProvider,
    countrySettingsProvider: CountrySettingsProvider
): TrendingSearchesProvider = TrendingSearchesProviderImpl(service, repository, preferences, configProvider, countrySettingsProvider)
