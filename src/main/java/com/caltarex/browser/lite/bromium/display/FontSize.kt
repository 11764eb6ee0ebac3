package com.caltarex.browser.lite.bromium.display

import com.caltarex.common.preferences.AlohaBrowserPreferences

/**
 * Minimum font size of web pages, from the font size preference.
 */
object FontSize {
    private const val FONT_SIZE_KEY = "fontSize"
    private const val DEFAULT_FONT_SIZE = 8

    fun getFontSize(preferences: AlohaBrowserPreferences): Int =
        preferences.sharedPreferences.getInt(FONT_SIZE_KEY, DEFAULT_FONT_SIZE)
}
