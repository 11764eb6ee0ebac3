/*
 * Reads up to five suggestions from a JSON reply whose second top-level element is an array of
 * arrays, each with the suggestion text first.
 */
package com.caltarex.suggestions.search_engine.suggestions_parse_strategies

import com.caltarex.common.extensions.isValidString
import kotlin.math.min

class YoutubeStrategy : SearchEngineSuggestionsParseStrategy {

    override fun parse(jsonData: String): List<String> {
        val result = ArrayList<String>()

        if (!jsonData.isValidString()) {
            return result
        }

        try {
            val array = parser.parse(jsonData).asJsonArray
            val suggestionsJsonArray = array[1].asJsonArray

            for (i in 0 until min(suggestionsJsonArray.size(), 5)) {
                // Only index 0 of each inner array is used, so for ["q", [["query", 0]]] the
                // result is [query].
                result.add(suggestionsJsonArray[i].asJsonArray[0].asString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    override fun toString() = "youtube"
}
