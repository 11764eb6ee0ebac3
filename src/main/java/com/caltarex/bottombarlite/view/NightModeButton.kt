/*
 * Shows a night-mode icon in the bottom menu, drawn from one of four drawables picked by whether
 * night mode is on and whether incognito is active. The constructor reads its menu slot from the
 * bm_position attribute, defaulting to 1, and adds a centred 32-unit image with 6-unit padding.
 * setupWith hands the settings to the base class, registers the button for incognito changes and
 * draws the first icon; detaching from the window unregisters it. After that, both setting
 * isNightModeActivated and an incognito change redraw the icon.
 */
package com.caltarex.bottombarlite.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.caltarex.bottombarbase.BottomMenuExtraButton
import com.caltarex.bottombarbase.view.BottomBarButton
import com.caltarex.bottombarlite.R
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.extensions.density

class NightModeButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) : BottomBarButton(context, attributeSet), IncognitoModeListener, BottomMenuExtraButton {

    private val iconView: ImageView
    /**
     * The menu slot reported through position; it stays 1 unless the layout sets bm_position.
     */
    private var bottomMenuPosition: Int = 1

    /**
     * Every assignment redraws the icon, even when the value does not change.
     */
    var isNightModeActivated = false
        set(value) {
            field = value
            updateIcon()
        }

    init {
        val a = context.theme.obtainStyledAttributes(attributeSet, R.styleable.ExtraFiveCellsLayout, 0, 0)
        // The typed array is recycled in finally, so it is released even if reading the attribute
        // throws.
        try {
            bottomMenuPosition = a.getInteger(R.styleable.ExtraFiveCellsLayout_bm_position, 1)
        } finally {
            a.recycle()
        }

        // With 6 units of padding on each side, the 32-unit box leaves 20 units for the drawable.
        val imageViewSize = density(32)
        val iconViewPadding = density(6)
        iconView = ImageView(context).apply {
            setPadding(iconViewPadding, iconViewPadding, iconViewPadding, iconViewPadding)
        }

        addView(iconView, FrameLayout.LayoutParams(imageViewSize, imageViewSize, Gravity.CENTER))
    }

    override val position: Int
        get() = bottomMenuPosition

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the registration in setupWith, so the settings object stops notifying this
        // view once it leaves the window.
        incognitoModeSettings.removeIncognitoModeListener(this)
    }

    /**
     * The passed flag is ignored; updateIcon reads the incognito state from privacySettings again.
     */
    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        updateIcon()
    }

    override fun setupWith(privacySettings: PrivacySettings, incognitoModeSettings: IncognitoModeSettings) {
        super.setupWith(privacySettings, incognitoModeSettings)
        // Registers for incognito changes, then draws the icon at once so it matches the current
        // mode without waiting for a change.
        incognitoModeSettings.addIncognitoModeListener(this, this)
        updateIcon()
    }

    /**
     * For example, night mode on outside incognito gives ic_bottom_menu_night_mode_active, and
     * night mode off in incognito gives ic_bottom_menu_night_mode_private.
     */
    fun updateIcon() {
        val iconToSet = if (isNightModeActivated) {
            if (privacySettings.isIncognito) {
                R.drawable.ic_bottom_menu_night_mode_private_active
            } else {
                R.drawable.ic_bottom_menu_night_mode_active
            }
        } else {
            if (privacySettings.isIncognito) {
                R.drawable.ic_bottom_menu_night_mode_private
            } else {
                R.drawable.ic_bottom_menu_night_mode
            }
        }

        iconView.setImageResource(iconToSet)
    }

}
