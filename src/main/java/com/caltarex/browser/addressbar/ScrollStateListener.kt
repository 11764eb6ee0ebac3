/*
 * Reports whether content is scrolling, as one of two states.
 */
package com.caltarex.browser.addressbar

interface ScrollStateListener {
    fun onScrollStateChanged(scrollState: ScrollState)

    enum class ScrollState {
        SCROLLING, NOT_SCROLLING
    }
}
