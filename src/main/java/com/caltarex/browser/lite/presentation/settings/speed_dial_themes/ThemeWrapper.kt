/*
 * Wraps a speed dial theme as a list item with a mutable selection flag and picks its view type
 * from isSelector.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes

import com.caltarex.rendererrecyclerview.SelectableItemModel
import com.caltarex.speeddial.theme.SpeedDialTheme

class ThemeWrapper(
    val theme: SpeedDialTheme,
    var isSelected: Boolean = false,
    val isSelector: Boolean = false,
) : SelectableItemModel {

    companion object {
        const val TYPE_THEME = 0
        const val TYPE_SELECTOR = 1
    }

    /**
     * Selector entries use view type 1, and all other entries use 0.
     */
    override val type: Int
        get() = if (isSelector) TYPE_SELECTOR else TYPE_THEME

    /**
     * Reads and writes isSelected, so both names share one flag.
     */
    override var isModelSelected: Boolean
        get() = isSelected
        set(value) {
            isSelected = value
        }
}
