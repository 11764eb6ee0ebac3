/*
 * Contract for finding bookmark suggestion models that match a query.
 */
package com.caltarex.suggestions.search_engine

import com.caltarex.suggestions.SuggestionModel

interface BookmarksSearch {
    fun searchForSuggestion(query: String): List<SuggestionModel>
}
