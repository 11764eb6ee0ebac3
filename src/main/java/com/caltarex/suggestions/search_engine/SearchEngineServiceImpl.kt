/*
 * Fetches suggestions through SearchEngineApi and parses them with the strategy the factory gives
 * for the engine. Parsed lists go into an LRU cache of up to 100 entries. makeSearch answers from
 * the cache first and fetches only on a miss, and clearCache empties the cache.
 */
package com.caltarex.suggestions.search_engine

import androidx.collection.LruCache
import com.caltarex.suggestions.search_engine.suggestions_parse_strategies.SearchEngineSuggestionsParseStrategy

class SearchEngineServiceImpl(
    private val parseStrategyFactory: ParseStrategyFactory,
    private val searchEngineApi: SearchEngineApi
) : SearchEngineService {

    /**
     * Keyed by engine and query text, so the same query under another engine is fetched anew.
     */
    private val suggestionsCache = LruCache<String, List<String>>(100)

    override fun clearCache() {
        suggestionsCache.evictAll()
    }

    override fun makeSearch(query: String, searchEngine: SearchEngine): List<String> {
        // The key joins the engine name and the query, so GOOGLE with "cat" gives "GOOGLEcat".
        val cachedResult = suggestionsCache[searchEngine.name + query]
        if (cachedResult != null) {
            return cachedResult
        }
        try {
            val searchEngineSuggestionsParseStrategy = parseStrategyFactory.getParseStrategy(searchEngine)

            return if (searchEngineSuggestionsParseStrategy != null) {
                val response = searchEngineApi.makeSearch(query, searchEngine)
                // Only a parsed response is cached, even when it is empty. A null response, a
                // missing strategy or an exception returns an empty list that is not cached, so
                // the next call fetches again.
                if (response != null) {
                    searchEngineSuggestionsParseStrategy.parse(response)
                        .also { suggestionsCache.put(searchEngine.name + query, it) }
                } else {
                    emptyList()
                }
            } else {
                return emptyList()
            }
        } catch (e: Exception) {
            return emptyList()
        }
    }
}
