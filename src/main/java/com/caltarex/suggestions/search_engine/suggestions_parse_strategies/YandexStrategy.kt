/*
 * Reads suggestions from a JSON reply whose top-level array holds the suggestion strings as its
 * second element, and keeps at most five.
 */
package com.caltarex.suggestions.search_engine.suggestions_parse_strategies

import androidx.annotation.Keep
import com.caltarex.common.extensions.isValidString
import kotlin.math.min

@Keep
class YandexStrategy : SearchEngineSuggestionsParseStrategy {

    override fun parse(jsonData: String): List<String> {
        val result = ArrayList<String>()

        if (!jsonData.isValidString()) {
            return result
        }

        try {
            // For ["qu", ["query", "quest"]] this yields query and quest; a non-array root or a
            // missing second element is printed and gives an empty list.
            val array = parser.parse(jsonData).asJsonArray
            val suggestionsJsonArray = array[1].asJsonArray

            for (i in 0 until min(suggestionsJsonArray.size(), 5)) {
                result.add(suggestionsJsonArray[i].asString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    override fun toString() = "yandex"
}
