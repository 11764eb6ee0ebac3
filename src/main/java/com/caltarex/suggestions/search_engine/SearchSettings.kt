package com.caltarex.suggestions.search_engine

interface SearchSettings {
    val isSuggestionsEnabled: Boolean
    var searchEngine: SearchEngine
    /**
     * True when the selected engine is Google.
     */
    val isGoggleCurrentSearchEngine: Boolean
}
