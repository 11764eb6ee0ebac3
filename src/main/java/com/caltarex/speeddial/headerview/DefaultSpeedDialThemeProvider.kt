/*
 * Supplies the theme that HeaderView resets to when a premium theme is not allowed.
 */
package com.caltarex.speeddial.headerview

import com.caltarex.speeddial.theme.SpeedDialTheme

interface DefaultSpeedDialThemeProvider {
    fun getDefaultTheme(): SpeedDialTheme
}
