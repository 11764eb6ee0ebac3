/*
 * Supplies the base speed-dial button with the drawable for its current state: a home icon or a
 * forward icon, each with a normal and a private variant chosen by incognito mode.
 */
package com.caltarex.bottombarlite.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.caltarex.bottombarbase.HomeButtonState
import com.caltarex.bottombarbase.view.BaseSpeedDialButton
import com.caltarex.bottombarlite.R

class SpeedDialButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) : BaseSpeedDialButton(context, attributeSet) {

    /**
     * The when is an expression over the enum, so it must cover both HomeButtonState values, and a
     * new value would not compile here until it is given drawables.
     */
    @DrawableRes
    override fun getCurrentStateDrawable(currentState: HomeButtonState, isIncognito: Boolean): Int {
        return when (currentState) {
            HomeButtonState.HOME ->
                if (isIncognito) {
                    R.drawable.state_bottom_bar_home_icon_private
                } else {
                    R.drawable.state_bottom_bar_home_icon_normal
                }
            HomeButtonState.FORWARD ->
                if (isIncognito) {
                    R.drawable.state_bottom_bar_forward_icon_private
                } else {
                    R.drawable.state_bottom_bar_forward_icon_normal
                }
        }
    }
}
