/*
 * Reads page titles from query.pages of a Wikipedia API object, where pages maps keys to page
 * objects. It keeps at most SUGGESTIONS_COUNT titles in the order the map yields them.
 */
package com.caltarex.suggestions.search_engine.suggestions_parse_strategies

import com.caltarex.common.extensions.isValidString
import com.caltarex.suggestions.search_engine.SearchEngineService

class WikipediaStrategy : SearchEngineSuggestionsParseStrategy {
    override fun parse(jsonData: String): MutableList<String> {
        return mutableListOf<String>().apply {
            if (!jsonData.isValidString()) {
                return@apply
            }
            try {
                val jsonElement = parser.parse(jsonData)
                val pages = jsonElement.asJsonObject["query"].asJsonObject["pages"].asJsonObject
                // Copying the entries to a list allows indexed access, and Gson's JsonObject keeps
                // the reply's insertion order. Example: {"12":{"title":"Cat"}} yields ["Cat"].
                val pagesEntryList = pages.entrySet().toList()
                for (i in 0 until pagesEntryList.size.coerceAtMost(SearchEngineService.SUGGESTIONS_COUNT)) {
                    val pageValue = pagesEntryList[i].value
                    // A page without "title" throws, and titles added earlier are kept.
                    val title = pageValue.asJsonObject["title"].asString
                    add(title)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun toString() = "wikipedia"
}
