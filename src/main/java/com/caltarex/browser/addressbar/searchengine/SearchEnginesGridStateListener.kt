/*
 * Callback told whether the speed dial's search engine grid is now shown or hidden.
 */
package com.caltarex.browser.addressbar.searchengine

interface SearchEnginesGridStateListener {
    fun onSearchEngineGridStateChanged(expanded: Boolean)
}
