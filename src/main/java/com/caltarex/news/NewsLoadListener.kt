/*
 * Declares a single no-argument callback for a loaded news list.
 */
package com.caltarex.news

interface NewsLoadListener {
    fun onNewsListLoaded()
}
