/*
 * Contract for history suggestions that match a query, capped by limit.
 */
package com.caltarex.suggestions.search_engine

import com.caltarex.suggestions.SuggestionModel

interface HistorySearch {
    fun searchForSuggestion(query: String, limit: Int): List<SuggestionModel>
}
