package com.caltarex.suggestions.search_engine.suggestions_parse_strategies

import com.google.gson.JsonParser

interface SearchEngineSuggestionsParseStrategy {
    /**
     * Implementations return an empty list, not an exception, for invalid input.
     */
    fun parse(jsonData: String): List<String>
}

/**
 * Parser shared by all suggestion parse strategies.
 */
val parser = JsonParser()
