/*
 * Keeps a SpeedDialAddressBar tracking an AppBarLayout inside a CoordinatorLayout. Each time the
 * app bar moves, a fixed offset plus the app bar's y gives a new target Y. That target is clamped
 * at zero, and the bar is brought to the front.
 */
package com.caltarex.speeddial.coordinator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.caltarex.browser.addressbar.SpeedDialAddressBar
import com.caltarex.extensions.dimen
import com.caltarex.speeddial.R
import com.google.android.material.appbar.AppBarLayout

@Keep
class AddressBarBehavior(
    context: Context,
    attributeSet: AttributeSet? = null
) : CoordinatorLayout.Behavior<SpeedDialAddressBar>(context, attributeSet) {

    /**
     * The fixed offset is the header height minus half the address bar height. For example, 200
     * and 48 give 176.
     */
    private val initialTranslation = context.dimen(R.dimen.speed_dial_header_height) - context.dimen(R.dimen.speed_dial_address_bar_height) / 2

    override fun layoutDependsOn(parent: CoordinatorLayout, child: SpeedDialAddressBar, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: SpeedDialAddressBar, dependency: View): Boolean {
        val translation = initialTranslation + dependency.y
        child.updateLayout(
            targetY = if (translation < 0) {
                0f
            } else {
                translation
            }
        )
        child.bringToFront()

        return true
    }
}
