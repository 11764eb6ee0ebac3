/*
 * Builds the speed-dial address bar and a matching shadow view that uses a theme-change subject
 * given at construction. The shadow is a full-width view 74 units high with rounded bottom corners
 * and a transparent background. It casts a light grey shadow offset 16 downward with a 30 radius.
 * Its starting vertical offset comes from a dimension resource.
 */
package com.caltarex.browser.addressbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.caltarex.extensions.density
import com.caltarex.extensions.dimen
import com.loopeer.shadow.ShadowView
import io.reactivex.subjects.Subject

class SpeedDialAddressBarFactory internal constructor(private val themeChangeSubject: Subject<Boolean>) {

    /**
     * Returns a new bar on every call; nothing is cached.
     */
    fun get(context: Context): SpeedDialAddressBar = SpeedDialAddressBar(context)

    @SuppressLint("CheckResult")
    fun shadowView(context: Context): View {
        return ShadowView(context).apply {
            // Passing the shared subject lets each shadow react to theme changes.
            setThemeChangeSubject(themeChangeSubject)
            translationY = context.dimen(R.dimen.speed_dial_address_bar_shadow_initial_translation_y).toFloat()
            setCornerRadiusBL(20F)
            setCornerRadiusBR(20F)
            setShadowColor(Color.rgb(236, 236, 236))
            setBackgroundClr(Color.parseColor("#00000000"))
            setShadowDx(0F)
            setShadowMarginLeft(context.density(17))
            setShadowMarginTop(context.density(2))
            setShadowMarginRight(context.density(17))
            setShadowMarginBottom(context.density(17))
            setShadowDy(16F)
            setShadowRadius(30F)
            // The params are FrameLayout params, so the shadow expects a FrameLayout parent.
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.density(74))
            requestLayout()
        }
    }
}
