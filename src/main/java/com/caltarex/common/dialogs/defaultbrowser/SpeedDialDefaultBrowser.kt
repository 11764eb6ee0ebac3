package com.caltarex.common.dialogs.defaultbrowser

import androidx.appcompat.app.AppCompatActivity

/**
 * The part of DefaultBrowserManager that the speed dial's "set as default" block uses.
 */
interface SpeedDialDefaultBrowser {

    fun determineIfDefaultBrowser(defaultStateCallback: (isDefaultBrowser: Boolean) -> Unit)

    fun setupDefaultBrowser(activity: AppCompatActivity)
}
