package com.caltarex.browser.lite.presentation.main

/**
 * Moves the address bar, the page and the bottom bar as the page scrolls
 * (DetectWebViewScrollTouchListener). The bars move only while isScrollEnabled() is false.
 */
interface UiTranslationListener {
    fun getAddressBarTranslationY(): Float
    fun getContentTranslationY(): Float
    fun getBottomBarTranslationY(): Float

    /**
     * Returns whether the page can still scroll by dy.
     */
    fun onScrollChanged(dy: Int): Boolean
    fun translateAddressBar(y: Float)
    fun translateContentY(y: Float)
    fun translateBottomBar(y: Float)
    fun isScrollEnabled(): Boolean
    fun onGestureEnd(moveDownY: Int, moveUpY: Int)
}
