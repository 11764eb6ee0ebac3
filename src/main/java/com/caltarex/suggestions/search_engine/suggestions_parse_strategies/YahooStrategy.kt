/*
 * Turns a JSON suggestions reply into at most five strings, read from the "k" field of each object
 * in the top-level "r" array.
 */
package com.caltarex.suggestions.search_engine.suggestions_parse_strategies

import com.caltarex.common.extensions.isValidString
import kotlin.math.min

class YahooStrategy : SearchEngineSuggestionsParseStrategy {

    override fun parse(jsonData: String): List<String> {
        val result = ArrayList<String>()

        if (!jsonData.isValidString()) {
            return result
        }

        try {
            val jsonElement = parser.parse(jsonData)

            val jsonArray = jsonElement.asJsonObject["r"].asJsonArray

            // Items added before a failure are kept, so if the third object lacks "k", the list
            // holds the first two.
            for (i in 0 until min(jsonArray.size(), 5)) {
                result.add(jsonArray[i].asJsonObject["k"].asString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    override fun toString() = "yahoo"
}
