package com.caltarex.browser.addressbar.searchengine

import android.view.View

/**
 * Where the speed dial's search engine grid sits under the address bar: collapsed it is slid up
 * behind the bar, expanded it hangs below it. Both follow the bar as it shrinks by heightDiff.
 */
class SearchEnginesLayoutParams(
    private val collapsedTranslation: Int,
    private val expandedTranslation: Int,
    private val layoutHeight: Int
) {

    var isSearchSystemsListShown = false
        private set

    private var searchEnginesGridStateListener: SearchEnginesGridStateListener? = null

    fun expand() {
        isSearchSystemsListShown = true
        searchEnginesGridStateListener?.onSearchEngineGridStateChanged(true)
    }

    fun collapse() {
        isSearchSystemsListShown = false
        searchEnginesGridStateListener?.onSearchEngineGridStateChanged(false)
    }

    fun getTargetTranslationY(heightDiff: Float): Float =
        (if (isSearchSystemsListShown) expandedTranslation else collapsedTranslation) - heightDiff

    /**
     * The part of the grid showing below the bar: the whole grid while shown, at most what the
     * holding view has room for under the bar.
     */
    fun getVisibleHeight(heightDiff: Float, barHeight: Int, view: View): Int {
        if (!isSearchSystemsListShown) return 0
        val room = view.height - barHeight + heightDiff.toInt()
        return if (room > 0) minOf(layoutHeight, room) else layoutHeight
    }

    fun setSearchEnginesGridStateListener(listener: SearchEnginesGridStateListener?) {
        searchEnginesGridStateListener = listener
    }
}
