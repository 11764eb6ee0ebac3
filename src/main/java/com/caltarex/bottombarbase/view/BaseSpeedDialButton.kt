/*
 * Shows one centred icon whose drawable a subclass picks from the home-button state and the
 * current incognito mode, and redraws it when either one changes. setupWith must run first: it
 * stores the settings, registers this view for incognito changes and draws the first icon, and
 * detaching the view unregisters it.
 */
package com.caltarex.bottombarbase.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.caltarex.bottombarbase.HomeButtonState
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.extensions.density

abstract class BaseSpeedDialButton(context: Context, attributeSet: AttributeSet?) : BottomBarButton(context, attributeSet), IncognitoModeListener {

    val imageView = ImageView(context).apply {
        val padding = context.density(6)
        setPadding(padding, padding, padding, padding)
    }

    private val iconSizePx = context.density(32)

    /**
     * Setting this before setupWith throws, because refreshIcon reads the lateinit
     * privacySettings.
     */
    var state: HomeButtonState = HomeButtonState.HOME
        set(value) {
            field = value
            refreshIcon()
        }

    init {
        addView(imageView, FrameLayout.LayoutParams(iconSizePx, iconSizePx, Gravity.CENTER))
    }

    private fun refreshIcon() {
        imageView.setImageResource(getCurrentStateDrawable(state, privacySettings.isIncognito()))
    }

    @DrawableRes
    abstract fun getCurrentStateDrawable(currentState: HomeButtonState, isIncognito: Boolean): Int

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes the registration made in setupWith, so a reattached view gets no incognito
        // updates until setupWith runs again.
        incognitoModeSettings.removeIncognitoModeListener(this)
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        refreshIcon()
    }

    override fun setupWith(privacySettings: PrivacySettings, incognitoModeSettings: IncognitoModeSettings) {
        super.setupWith(privacySettings, incognitoModeSettings)
        incognitoModeSettings.addIncognitoModeListener(this, this)
        // Draws the icon at once so it matches the current mode before any change arrives.
        refreshIcon()
    }
}
