/*
 * Pulls suggestions out of an Amazon reply by string splitting instead of JSON parsing and keeps
 * at most SUGGESTIONS_COUNT non-blank entries.
 */
package com.caltarex.suggestions.search_engine.suggestions_parse_strategies

import com.caltarex.common.extensions.isValidString
import com.caltarex.suggestions.search_engine.SearchEngineService

class AmazonStrategy : SearchEngineSuggestionsParseStrategy {
    override fun parse(jsonData: String): MutableList<String> {
        return mutableListOf<String>().apply {
            if (!jsonData.isValidString()) {
                return@apply
            }
            try {
                // Takes the text after the second "[", strips brackets and quotes, and splits on
                // commas, so ["x",["a","b"]] yields a and b. With fewer than two "[", the index
                // throws and the list stays empty.
                val dirtySuggestions = jsonData.split("[")[2].replace("]", "").replace("\"", "").split(",")
                val suggestions = dirtySuggestions.filter { it.isNotBlank() }
                addAll(suggestions.take(SearchEngineService.SUGGESTIONS_COUNT))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun toString() = "amazon"
}
