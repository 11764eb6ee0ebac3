/*
 * Makes ThemeViewModel instances from the four dependencies it was built with, whatever class is
 * asked for. The unchecked cast holds only when the requested class is ThemeViewModel or a
 * supertype of it.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.browser.lite.data.speed_dial_theme.SpeedDialThemeProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.speeddial.SpeedDialSettings

class ThemeViewModelFactory(
    private val preferences: AlohaBrowserPreferences,
    private val speedDialThemeProvider: SpeedDialThemeProvider,
    private val speedDialSettings: SpeedDialSettings,
    private val contextProvider: LocalizedApplicationContextProvider
) : ViewModelProvider.Factory {

    /**
     * Each create call returns a new ThemeViewModel that shares the same four dependencies.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ThemeViewModel(preferences, speedDialThemeProvider, speedDialSettings, contextProvider) as T
}
