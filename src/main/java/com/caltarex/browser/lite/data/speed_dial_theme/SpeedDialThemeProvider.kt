package com.caltarex.browser.lite.data.speed_dial_theme

import com.caltarex.browser.lite.R
import com.caltarex.di.StringProvider
import com.caltarex.speeddial.theme.SpeedDialTheme

/**
 * The speed dial themes: the built-in ones in display order, the user's own image (id 0) and the
 * private one.
 */
class SpeedDialThemeProvider(stringProvider: StringProvider) {

    val defaultTheme = SpeedDialTheme(DEFAULT_THEME_ID, R.string.theme_name_internet, R.drawable.illustration_1, R.drawable.illustration_1_preview, stringProvider)

    val userTheme = SpeedDialTheme(0, R.string.theme_name_user, R.drawable.illustration_1, R.drawable.illustration_1_preview, stringProvider)

    val privateTheme = SpeedDialTheme(PRIVATE_THEME_ID, R.string.theme_name_private, R.drawable.illustration_private, R.drawable.illustration_private, stringProvider)

    private val orderedThemes = listOf(defaultTheme)

    fun getOrderedThemes(): List<SpeedDialTheme> = orderedThemes

    /**
     * An unknown id gives the default theme.
     */
    fun getThemeById(id: Int): SpeedDialTheme = when (id) {
        userTheme.id -> userTheme
        privateTheme.id -> privateTheme
        else -> orderedThemes.firstOrNull { it.id == id } ?: defaultTheme
    }

    companion object {
        const val DEFAULT_THEME_ID = 1
        const val PRIVATE_THEME_ID = -1
    }
}
