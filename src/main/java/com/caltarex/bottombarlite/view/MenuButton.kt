/*
 * Gives the bottom bar's menu button a two-phase slide whenever its expanded state changes: the
 * icon moves down out of view, is swapped while hidden, and then returns. It relies on the base
 * button's isExpanded, privacySettings and onIncognitoModeChanged, so the new icon follows both
 * the expanded state and incognito mode.
 */
package com.caltarex.bottombarlite.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import com.caltarex.bottombarlite.R

class MenuButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : com.caltarex.bottombarbase.view.MenuButton(context, attrs) {

    /**
     * Each phase lasts 150 ms. The outward slide moves the icon down by the primary menu height,
     * and the return slide is started only from the end action, so the swap happens while the icon
     * is hidden.
     */
    override fun processStateChanged() {
        // Slide the icon out, swap it for the new state, then slide it back in
        ViewCompat.animate(imageView)
            .translationY(resources.getDimensionPixelSize(R.dimen.bottom_bar_primary_menu_height).toFloat())
            .withEndAction {
                if (isExpanded()) {
                    // When expanded, the icon is the backward drawable turned -90 degrees, in its
                    // private or normal variant by incognito mode.
                    imageView.rotation = -90f
                    imageView.setImageResource(
                        if (privacySettings.isIncognito) {
                            R.drawable.state_bottom_bar_backward_icon_private
                        } else {
                            R.drawable.state_bottom_bar_backward_icon_normal
                        }
                    )
                } else {
                    // Rotation must be reset here because the expanded branch left it at -90
                    // degrees.
                    imageView.rotation = 0f
                    // When collapsed, the icon choice is handed to onIncognitoModeChanged with the
                    // current incognito flag.
                    onIncognitoModeChanged(privacySettings.isIncognito)
                }
                ViewCompat.animate(imageView)
                    .translationY(0f)
                    .setDuration(150L)
            }
            .setDuration(150L)
    }
}
