/*
 * Gathers autocomplete suggestions for a query from several sources and hands each result to a
 * listener. start runs on the UI context and reads the clipboard first. For a non-blank query it
 * launches history and bookmark lookups on IO. It also launches search-engine and top-site
 * lookups, but only when suggestions are enabled and incognito is off. For a blank query it shows
 * trending searches unless a clipboard URL exists. All coroutines are children of one job, so the
 * sources report independently and in no fixed order, and only engine and top-site results carry
 * the requestId.
 */
package com.caltarex.suggestions

import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.URLHelpers
import com.caltarex.common.utils.getTextFromClipboard
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.StringProvider
import com.caltarex.suggestions.search_engine.BookmarksSearch
import com.caltarex.suggestions.search_engine.HistorySearch
import com.caltarex.suggestions.search_engine.SearchEngine
import com.caltarex.suggestions.search_engine.SearchEngineService
import com.caltarex.suggestions.search_engine.SearchSettings
import com.caltarex.suggestions.top_sites.TopSitesProvider
import com.caltarex.suggestions.trending.TrendingSearchesLogger
import com.caltarex.suggestions.trending.TrendingSearchesProvider
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class AutocompleteController(
    private var autoCompleteListener: AutoCompleteListener,
    private val historySearch: HistorySearch,
    private val bookmarksRepository: BookmarksSearch,
    private val searchSettings: SearchSettings,
    private val privacySettings: IncognitoSettings,
    private val topSitesProvider: TopSitesProvider,
    private var searchEngineService: SearchEngineService,
    private val contextProvider: LocalizedApplicationContextProvider,
    private val urlHelpers: URLHelpers,
    private val stringProvider: StringProvider,
    private val trendingSearchesProvider: TrendingSearchesProvider,
    private val trendingSearchesLogger: TrendingSearchesLogger
) : CoroutineScope {

    /**
     * Parent of every coroutine launched here; because coroutineContext is UI plus this job, a
     * bare launch runs on UI.
     */
    private val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = UI + job

    /**
     * Gives a suggestion only when the clipboard text passes urlHelpers.isValid, using the URL as
     * both url and query with a localized clipboard title; an empty clipboard or non-URL text
     * gives null.
     */
    private fun getClipboardSuggestion(): SuggestionModel? {
        contextProvider.context().getTextFromClipboard()?.toString()?.let {
            if (urlHelpers.isValid(it)) {
                return SuggestionModel(it, it, stringProvider.getString(R.string.link_from_clipboard))
            }
        }
        return null
    }

    private fun loadHistorySuggestions(query: String) = launch(IO) {
        // Wraps the query in % wildcards as a LIKE substring pattern, e.g. "cat" becomes "%cat%";
        // at most 5 history rows are requested.
        val like = "%$query%"
        val histories = historySearch.searchForSuggestion(like, 5)
        // The lookup runs on IO, but the listener is always called back on UI.
        withContext(UI) {
            autoCompleteListener.onHistoriesReceived(histories)
        }
    }

    private fun loadBookmarkSuggestions(query: String) = launch(IO) {
        val like = "%$query%"
        // No row limit is passed here, unlike the history lookup.
        val bookmarks = bookmarksRepository.searchForSuggestion(like)
        withContext(UI) {
            autoCompleteListener.onBookmarksReceived(bookmarks)
        }
    }

    /**
     * The clipboard is read before branching because both the blank and non-blank paths depend on
     * it; the launched Job is returned.
     */
    fun start(newQuery: String, requestId: Long, searchEngine: SearchEngine) = launch(UI) {
        val clipboardSuggestion = getClipboardSuggestion()

        // isBlank treats whitespace-only input such as "  " as blank.
        if (!newQuery.isBlank()) {
            // Disabling suggestions or going incognito skips only the engine and top-site sources;
            // history and bookmarks still load below.
            if (searchSettings.isSuggestionsEnabled() && !privacySettings.isIncognito()) {
                loadSearchEngineSuggestions(newQuery, requestId, searchEngine)
                loadTopSites(newQuery, requestId)
            }

            loadHistorySuggestions(newQuery)
            loadBookmarkSuggestions(newQuery)
        } else {
            autoCompleteListener.onBlankQuery()
            if (clipboardSuggestion == null) { // Show trending searches if no clipboard suggestion exists.
                // Trending searches are fetched directly in this UI coroutine; an empty list hides
                // the section instead of showing it.
                trendingSearchesProvider.getTrendingSearches().let { trendingSearches ->
                    if (trendingSearches.isNotEmpty()) {
                        autoCompleteListener.showTrendingSearches(trendingSearches.map { SuggestionModel(it.trendingQuery, it.trendingQuery) })

                        // The shown event is logged only when a non-empty list was displayed.
                        trendingSearchesLogger.sendTrendingSearchesShownEvent()
                    } else {
                        autoCompleteListener.hideTrendingSearches()
                    }
                }
            }
        }

        // Runs for blank and non-blank queries alike, after the other lookups have been launched.
        if (clipboardSuggestion != null) {
            autoCompleteListener.onClipboardUrlReceived(clipboardSuggestion)
        }
    }

    private fun loadSearchEngineSuggestions(query: String, requestId: Long, searchEngine: SearchEngine) = launch(Dispatchers.IO) {
        // The engine results are mapped against the query into suggestions and then delivered with
        // the caller's requestId.
        val arrayList = searchEngineService.makeSearch(query, searchEngine)
        val suggestions = SuggestionResultMapper.convertSearchEngineResult(arrayList, query)

        withContext(UI) {
            autoCompleteListener.onSuggestionsReceived(suggestions, requestId)
        }
    }

    private fun loadTopSites(query: String, requestId: Long) = launch(Dispatchers.IO) {
        val topSites = topSitesProvider.retrieveSync(query)
        val suggestions = SuggestionResultMapper.convertTopSitesResult(topSites, query)

        // Delivery is a child coroutine on UI rather than withContext; the listener still runs on
        // UI with the requestId.
        launch(UI) {
            autoCompleteListener.onTopSitesReceived(suggestions, requestId)
        }
    }

}
