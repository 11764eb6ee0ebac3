package com.caltarex.common.dialogs.defaultbrowser

import androidx.appcompat.app.AppCompatActivity

/**
 * What the speed dial's default-browser block needs of the default-browser manager.
 */
interface SpeedDialDefaultBrowser {
    fun determineIfDefaultBrowser(defaultStateCallback: (isDefaultBrowser: Boolean) -> Unit)

    fun setupDefaultBrowser(activity: AppCompatActivity)
}
