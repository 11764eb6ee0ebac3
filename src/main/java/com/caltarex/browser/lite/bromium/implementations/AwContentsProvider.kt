package com.caltarex.browser.lite.bromium.implementations

/**
 * Size of the view that shows a tab's page.
 */
interface AwContentsProvider {
    fun height(): Int
    fun width(): Int
}
