/*
 * Shows a hint next to the VPN icon, inflated into the vpn_hint_view_container layout. Subclasses
 * supply the preferences, UI, layout and view id. showVpnLongTapHintIfNeed places the hint at the
 * icon's frame and records it as shown. A configuration change removes a visible hint and redraws
 * it after one second with checks bypassed, and a back press dismisses it.
 */
package com.caltarex.common.browser.presentation

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.R
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.uiHandler
import com.caltarex.extensions.compatStatusBarHeight
import com.caltarex.extensions.getFrame
import com.caltarex.extensions.removeChild
import com.caltarex.vpncore.util.preferences.VpnPreferences

abstract class BrowserActivity : SecureActivity() {

    abstract val premiumInfoProvider: PremiumInfoProvider
    abstract val vpnPreferences: VpnPreferences
    abstract fun onLongTapVpn()
    abstract val browserUi: BrowserUi
    abstract val preferences: AlohaBrowserPreferences
    abstract val isVpnLongTapHintEnabled: Boolean
    abstract val vpnHintViewId: Int
    abstract val vpnHintViewLayoutId: Int

    /**
     * Returns true only when a hint view was actually removed, letting the caller treat the back
     * press as consumed.
     */
    fun browserOnBackPressed() = if (findViewById<ViewGroup>(R.id.vpn_hint_view_container).removeChild(vpnHintViewId))
        true else
        false

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-showing happens only if a hint was on screen; the flag skips the shown and clicked
        // checks, and the delayed call reads the icon frame after the new configuration has had
        // time to lay out.
        if (isVpnLongTapHintEnabled && findViewById<ViewGroup>(R.id.vpn_hint_view_container).removeChild(vpnHintViewId)) {
            uiHandler.postDelayed({ showVpnLongTapHintIfNeed(true) }, 1000L)
        }
    }

    fun showVpnLongTapHintIfNeed(isFromConfigurationChanged: Boolean = false) {
        if (!isVpnLongTapHintEnabled) return
        // Normal calls need the hint not yet shown and the icon clicked; a configuration-change
        // call skips both checks.
        if (!isFromConfigurationChanged && vpnPreferences.isVpnLongTapHintShown) return
        if (!isFromConfigurationChanged && !browserUi.isVpnIconClicked) return

        val iconFrame = browserUi.vpnIcon().getFrame()

        findViewById<FrameLayout>(R.id.vpn_hint_view_container).let { container ->
            container.visibility = View.VISIBLE
            // Any earlier hint is removed first so the container never holds two copies.
            container.removeChild(vpnHintViewId)
            try {
                val view = LayoutInflater.from(this).inflate(vpnHintViewLayoutId, container, false)
                container.addView(view)

                (view as VpnHintView).showHint(
                    iconFrame,
                    statusBarHeight = compatStatusBarHeight(),
                    isPremiumUser = premiumInfoProvider.isPremiumActive()
                ) { onLongTapVpn() }

                // The shown flag is set only after showHint returns; if inflation or the cast
                // fails, the error is printed and the flag stays unset, so a later call may try
                // again.
                vpnPreferences.isVpnLongTapHintShown = true
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

}
