/*
 * Callbacks through which autocomplete sources deliver history, bookmark, top-site, suggestion and
 * clipboard results. It also signals blank queries and shows or hides trending searches.
 */
package com.caltarex.suggestions

interface AutoCompleteListener {
    fun onHistoriesReceived(histories: List<SuggestionModel>)
    fun onBookmarksReceived(bookmarks: List<SuggestionModel>)
    fun onTopSitesReceived(topSites: List<SuggestionModel>, startedRunnableTime: Long)
    fun onSuggestionsReceived(suggestions: List<SuggestionModel>, startedRunnableTime: Long)
    fun onClipboardUrlReceived(clipboardSuggestion: SuggestionModel)
    fun onBlankQuery()
    fun showTrendingSearches(trendingSearches: List<SuggestionModel>)
    fun hideTrendingSearches()
}
