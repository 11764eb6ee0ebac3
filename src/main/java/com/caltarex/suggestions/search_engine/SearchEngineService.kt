/*
 * Contract for fetching suggestions per engine and clearing cached results; SUGGESTIONS_COUNT caps
 * how many each parser keeps.
 */
package com.caltarex.suggestions.search_engine

interface SearchEngineService {
    fun makeSearch(query: String, searchEngine: SearchEngine): List<String>
    fun clearCache()

    companion object {
        const val SUGGESTIONS_COUNT = 5
    }
}
