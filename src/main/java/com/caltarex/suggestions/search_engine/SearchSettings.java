/*
 * Holds the search engine choice and whether suggestions are enabled; the engine is never null.
 */
package com.caltarex.suggestions.search_engine;

import androidx.annotation.NonNull;

public interface SearchSettings {
    boolean isSuggestionsEnabled();
    @NonNull SearchEngine getSearchEngine();
    void setSearchEngine(@NonNull SearchEngine searchEngine);
    boolean isGoggleCurrentSearchEngine();
}
