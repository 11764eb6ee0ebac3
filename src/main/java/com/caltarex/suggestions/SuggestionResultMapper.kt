/*
 * Wraps each raw suggestion string into a SuggestionModel with the same query, keeping list order
 * and size; search-engine and top-sites results map the same way.
 */
package com.caltarex.suggestions

object SuggestionResultMapper {
    fun convertSearchEngineResult(searchEngineResults: List<String>, query: String): List<SuggestionModel> {
        return searchEngineResults.map { suggestion -> SuggestionModel(url = suggestion, query = query) }
    }

    fun convertTopSitesResult(topSitesResult: List<String>, query: String): List<SuggestionModel> {
        return topSitesResult.map { topSite -> SuggestionModel(url = topSite, query = query) }
    }
}
