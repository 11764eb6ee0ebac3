/*
 * Contract for recording whether the app is the default browser.
 */
package com.caltarex.common.settings

interface DefaultBrowserSettings {

    fun setDefaultBrowser(isDefault: Boolean)
}
