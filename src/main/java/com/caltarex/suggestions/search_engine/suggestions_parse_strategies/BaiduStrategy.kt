/*
 * Parses a Baidu JSONP reply by stripping the callback wrapper and reading the "s" array with the
 * shared Gson parser. It keeps at most SUGGESTIONS_COUNT strings. Blank input gives an empty list.
 */
package com.caltarex.suggestions.search_engine.suggestions_parse_strategies

import androidx.annotation.Keep
import com.caltarex.common.extensions.isValidString
import com.caltarex.suggestions.search_engine.SearchEngineService
import com.google.gson.JsonArray

@Keep
class BaiduStrategy : SearchEngineSuggestionsParseStrategy {
    override fun parse(jsonData: String): MutableList<String> {
        return mutableListOf<String>().apply {
            if (!jsonData.isValidString()) {
                return@apply
            }
            try {
                // Removing "(", ");" and the callback name leaves the inner object:
                // window.baidu.sug({"s":["a"]}); becomes {"s":["a"]}.
                val jsonString = jsonData
                    .replace("(", "")
                    .replace(");", "")
                    .replace("window.baidu.sug", "")
                val jsonElement = parser.parse(jsonString)
                val suggestionsJsonArray: JsonArray = jsonElement.asJsonObject["s"].asJsonArray
                // If asString throws partway through, entries added before the failure remain,
                // because the catch does not clear the list.
                for (i in 0 until suggestionsJsonArray.size().coerceAtMost(SearchEngineService.SUGGESTIONS_COUNT)) {
                    val suggestionJsonString: String = suggestionsJsonArray[i].asString
                    add(suggestionJsonString)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun toString() = "baidu"
}
