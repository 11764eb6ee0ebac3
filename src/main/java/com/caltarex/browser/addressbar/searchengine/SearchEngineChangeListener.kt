/*
 * Callback through which the speed dial engine grid reports the engine the user tapped.
 */
package com.caltarex.browser.addressbar.searchengine

import com.caltarex.suggestions.search_engine.SearchEngine

interface SearchEngineChangeListener {
    fun onSpeedDialSearchEngineChanged(searchEngine: SearchEngine)
}
