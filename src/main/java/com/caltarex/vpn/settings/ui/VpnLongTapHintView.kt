/*
 * Overlay that fades in to point at the VPN icon, placing a highlight circle, an icon copy and a
 * text block from the icon's screen frame and the status bar height. showHint records
 * showStartedAt, which gates both ways out: taps and long presses in the first 1500 ms do nothing.
 * After that, a tap fades the overlay out and detaches it, and a long press on the icon does the
 * same and then runs the supplied callback.
 */
package com.caltarex.vpn.settings.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.caltarex.common.browser.presentation.VpnHintView
import com.caltarex.extensions.applyMargins
import com.caltarex.extensions.compatScreenOrientation
import com.caltarex.extensions.density
import com.caltarex.extensions.densityf
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.isReversePortrait
import com.caltarex.extensions.measureUnspecified
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.vpn.R

class VpnLongTapHintView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), VpnHintView, View.OnClickListener {

    private var showStartedAt = 0L

    override fun onClick(view: View?) {
        // Ignore taps made right after the hint has appeared
        if (System.currentTimeMillis() - showStartedAt < 1500) {
            return
        } else {
            // Removal happens in the end action, so the view stays attached until the fade-out
            // finishes.
            ViewCompat.animate(this)
                .alpha(0f)
                .withEndAction {
                    visibility = View.GONE
                    removeFromSuperview()
                }
        }
    }

    override fun showHint(vpnIconFrame: Rect, statusBarHeight: Int, isPremiumUser: Boolean, openVpnLongTapBottomSheet: () -> Unit) {
        alpha = 0f
        showStartedAt = System.currentTimeMillis()
        val orientation = context.compatScreenOrientation()
        val vpnIconViewWrapper = findViewById<View>(R.id.vpn_icon_wrapper)
        val hintCircle = findViewById<View>(R.id.vpn_hint_circle)
        val textContainer = findViewById<View>(R.id.vpn_hint_text_container)
        val vpnIcon = findViewById<ImageView>(R.id.vpn_icon)

        vpnIcon.setImageResource(if (isPremiumUser) R.drawable.ic_vpn_premium else R.drawable.ic_vpn_default)

        // Measures the text without constraints so its measuredHeight can be used below before any
        // layout pass has run.
        textContainer.measureUnspecified()

        val circleSize = context.densityf(73)

        // Top margin that centres the circle on the icon: with top 100, status bar 50, icon height
        // 48 and circleSize 146, it is 100 - 50 - 49 = 1.
        var topMarginForCircle = vpnIconFrame.top - statusBarHeight - ((circleSize - vpnIconFrame.height()) / 2)
        var topMarginForVpnIcon = context.density(24)
        val spaceBetweenStatusAndSwitch = context.density(16)
        var defaultMarginForVpnIcon = topMarginForCircle.toInt() + context.density(34) / 2 + context.density(3)
        // Places the text above the circle, leaving spaceBetweenStatusAndSwitch between them.
        var defaultCircleTopMargin = (topMarginForCircle - textContainer.measuredHeight - spaceBetweenStatusAndSwitch).toInt()

        // There is no room above the icon, so the circle is hidden and fixed margins are used
        // instead.
        if (topMarginForCircle <= 0) {
            hintCircle.visibility = View.GONE
            topMarginForVpnIcon = context.density(8)
            topMarginForCircle = 0f
            defaultMarginForVpnIcon = context.density(7)
        }

        if (defaultCircleTopMargin <= 0) {
            // There is not enough room above, so the text goes below the circle; when the circle
            // is hidden, its margin has been reset to 0 and this is just circleSize.
            defaultCircleTopMargin = (circleSize + topMarginForCircle).toInt()
        }

        textContainer.applyMargins(topMargin = defaultCircleTopMargin)

        if (orientation.isPortrait() || orientation.isReversePortrait()) {
            //only on portrait there is correct position
            hintCircle.applyMargins(topMargin = topMarginForCircle)
            vpnIconViewWrapper.applyMargins(topMargin = defaultMarginForVpnIcon, bottomMargin = topMarginForVpnIcon)
        }

        ViewCompat.animate(this)
            .alpha(1f)

        // Returning false before 1500 ms leaves the long press unconsumed; after that, onClick
        // passes its own time check and dismisses the hint before the sheet opens.
        vpnIconViewWrapper.setOnLongClickListener {
            if (System.currentTimeMillis() - showStartedAt < 1500) {
                return@setOnLongClickListener false
            }
            onClick(this)
            openVpnLongTapBottomSheet()
            true
        }
    }
    init {
        setOnClickListener(this)
    }
}
