/*
 * Reads Google suggestions from a root JSON array whose index 1 holds the suggestion strings, and
 * keeps at most SUGGESTIONS_COUNT. Blank input or any parse error leaves the list empty or partly
 * filled.
 */
package com.caltarex.suggestions.search_engine.suggestions_parse_strategies

import androidx.annotation.Keep
import com.caltarex.common.extensions.isValidString
import com.caltarex.suggestions.search_engine.SearchEngineService
import com.google.gson.JsonArray

@Keep
class GoogleStrategy : SearchEngineSuggestionsParseStrategy {
    override fun parse(jsonData: String): MutableList<String> {
        return mutableListOf<String>().apply {
            if (!jsonData.isValidString()) {
                return@apply
            }
            try {
                val jsonElement = parser.parse(jsonData)
                // Elements after index 1, if any, are ignored.
                val suggestionsJsonArray: JsonArray = jsonElement.asJsonArray.get(1).asJsonArray
                for (i in 0 until suggestionsJsonArray.size().coerceAtMost(SearchEngineService.SUGGESTIONS_COUNT)) {
                    val suggestionJsonString: String = suggestionsJsonArray[i].asString
                    add(suggestionJsonString)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun toString() = "google"
}
