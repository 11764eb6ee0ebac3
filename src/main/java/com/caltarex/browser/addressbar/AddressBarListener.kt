/*
 * Lets the address bar hand user actions and visibility requests to its host, which runs searches
 * and loads, toggles suggestions and the speed dial, and is told of each state change. AddressBar
 * calls requestSetSpeedDialVisibility(false) when it collapses.
 */
package com.caltarex.browser.addressbar

import com.caltarex.browser.addressbar.state.ContentState
import com.caltarex.suggestions.search_engine.SearchEngine

interface AddressBarListener {
    fun onStartSearchSuggestions(
        query: String,
        startTime: Long,
        searchEngine: SearchEngine,
        isSpeedDialState: Boolean
    )

    fun requestSuggestionsToggle(isShow: Boolean)
    fun addressBarOnUrlEntered(url: String, searchEngine: SearchEngine)
    fun onReloadClicked()
    fun onStopLoadingClicked()
    fun requestSuggestionsClear()
    fun requestSetSpeedDialVisibility(isShow: Boolean)
    fun onAddressBarStateChanged(newState: ContentState)
}
