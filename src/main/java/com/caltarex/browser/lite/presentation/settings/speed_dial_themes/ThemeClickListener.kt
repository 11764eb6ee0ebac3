/*
 * Reports a tapped theme together with its adapter position.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes

interface ThemeClickListener {
    fun onThemeClicked(themeWrapper: ThemeWrapper, adapterPosition: Int)
}
