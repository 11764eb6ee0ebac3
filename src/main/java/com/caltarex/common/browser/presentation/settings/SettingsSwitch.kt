/*
 * A SwitchCompat that defaults to the appcompat switch style and turns off automatic state saving.
 * Because of this, the framework does not restore its checked state after recreation, and whoever
 * owns it must set it.
 */
package com.caltarex.common.browser.presentation.settings

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.SwitchCompat

class SettingsSwitch : SwitchCompat {

    /**
     * Inflation normally comes through this two-argument constructor, which supplies the theme's
     * switchStyle as the default style attribute.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, R.attr.switchStyle)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        this.isSaveEnabled = false
    }
}
