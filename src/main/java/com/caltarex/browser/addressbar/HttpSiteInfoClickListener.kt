/*
 * Callback for a click on the site info for HTTP pages.
 */
package com.caltarex.browser.addressbar

interface HttpSiteInfoClickListener {
    fun onHttpSiteInfoClicked()
}
