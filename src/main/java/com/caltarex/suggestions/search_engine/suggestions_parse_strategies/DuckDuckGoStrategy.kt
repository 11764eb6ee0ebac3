/*
 * Parses DuckDuckGo suggestions from a top-level JSON array of objects, each with its text under
 * "phrase", as in [{"phrase":"cat"}]. It keeps at most SUGGESTIONS_COUNT.
 */
package com.caltarex.suggestions.search_engine.suggestions_parse_strategies

import androidx.annotation.Keep
import com.caltarex.common.extensions.isValidString
import com.caltarex.suggestions.search_engine.SearchEngineService
import com.google.gson.JsonArray

@Keep
class DuckDuckGoStrategy : SearchEngineSuggestionsParseStrategy {
    override fun parse(jsonData: String): MutableList<String> {
        return mutableListOf<String>().apply {
            if (!jsonData.isValidString()) {
                return@apply
            }
            try {
                val jsonElement = parser.parse(jsonData)
                val suggestionsJsonArray: JsonArray = jsonElement.asJsonArray
                for (i in 0 until suggestionsJsonArray.size().coerceAtMost(SearchEngineService.SUGGESTIONS_COUNT)) {
                    // An object without "phrase" makes get return null, so the call throws.
                    // Phrases already added stay in the list, since the catch leaves it as is.
                    val suggestionJsonString: String = suggestionsJsonArray[i].asJsonObject.get("phrase").asString
                    add(suggestionJsonString)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun toString() = "duckDuck"
}
