/*
 * Draws a VPN button from stacked images: a main icon, a connected icon and a blinking light. It
 * switches between them as a connection starts, succeeds or drops. Callers drive it through
 * startConnection, connected and disconnected. setupWith must run first, because it fills the
 * lateinit dependencies, draws the initial icons and subscribes to preference changes, which are
 * removed again on detach. The icon choice depends on premium status and incognito mode, and
 * changes to premium-related preferences trigger a redraw. A separate click flag lets a caller
 * mark a tap and later read it once.
 */
package com.caltarex.browser.addressbar.elements

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.caltarex.browser.addressbar.R
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.VpnStatusProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.utils.uiHandler
import com.caltarex.loggers.RemoteLogger

class VpnIconView : FrameLayout, SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var privacySettings: PrivacySettings
    private lateinit var vpnStatusProvider: VpnStatusProvider
    private lateinit var remoteLogger: RemoteLogger
    private lateinit var preferences: AlohaBrowserPreferences
    private lateinit var premiumInfoProvider: PremiumInfoProvider

    /**
     * Both constructors inflate the same layout into this frame, so child lookups by id work right
     * after construction.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    /**
     * Set while the connecting blink runs, so that repeated startConnection calls do not start a
     * second animation. connected and disconnected clear it.
     */
    private var isAnimating = false
    private var isConnected = false
    private var isClickedFlag = false

    /**
     * A single instance is reused as the end action of every grow animation in connected.
     */
    private val hideMainIconRunnable = HideMainIconRunnable(this)

    private fun inflateLayout(context: Context) {
        View.inflate(context, R.layout.view_vpn_icon, this)
    }

    fun connected() {
        isConnected = true
        isEnabled = true
        isAnimating = false
        // Stops the endless blink started by startConnection before the light is hidden.
        findViewById<View>(R.id.light_icon)?.clearAnimation()
        findViewById<View>(R.id.light_icon)?.visibility = View.GONE
        updateConnectedIcon()
        // The connected icon grows to full size over 250 ms. Only afterwards does
        // hideMainIconRunnable hide the main icon, so the main icon stays visible underneath while
        // the connected icon grows.
        ViewCompat.animate(findViewById<ImageView>(R.id.connected_icon)).scaleX(1.0f).scaleY(1.0f).setDuration(250).withEndAction(hideMainIconRunnable).start()
    }

    fun disconnected() {
        // Posted to uiHandler, so every field and view change happens later, after this method has
        // returned.
        uiHandler.post(object : Runnable {
            override fun run() {
                isConnected = false
                isEnabled = true
                isAnimating = false
                findViewById<View>(R.id.light_icon)?.clearAnimation()
                findViewById<View>(R.id.light_icon)?.visibility = View.GONE
                updateMainIcon(privacySettings.isIncognito())
                ViewCompat.animate(findViewById<ImageView>(R.id.connected_icon)).scaleX(0.0f).scaleY(0.0f).setDuration(250).start()
                // The main icon reappears at once instead of waiting for the 250 ms shrink to
                // finish.
                findViewById<ImageView>(R.id.main_icon)?.visibility = View.VISIBLE
            }
        })
    }

    // Returns the click flag and resets it
    fun isClicked(): Boolean {
        // Read-and-clear: a second call returns false until setClicked(true) is called again.
        val isClickedLocal = isClickedFlag
        isClickedFlag = false
        return isClickedLocal
    }

    fun isConnected(): Boolean {
        return isConnected
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        preferences.removePrefsListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only premium-related keys or showPremiumStars cause a redraw; all other preference
        // changes are ignored.
        if (premiumInfoProvider.isPremiumRelatedPefsKey(key) || key == "showPremiumStars")
            updateIcon(privacySettings.isIncognito())
    }

    fun setClicked(isClicked: Boolean) {
        isClickedFlag = isClicked
    }

    fun setupWith(
        privacySettings: PrivacySettings,
        vpnStatusProvider: VpnStatusProvider,
        remoteLogger: RemoteLogger,
        preferences: AlohaBrowserPreferences,
        premiumInfoProvider: PremiumInfoProvider
    ) {
        this.privacySettings = privacySettings
        this.vpnStatusProvider = vpnStatusProvider
        this.remoteLogger = remoteLogger
        this.preferences = preferences
        this.premiumInfoProvider = premiumInfoProvider

        // The initial icons take the incognito flag from preferences, while later redraws read it
        // from privacySettings.
        updateConnectedIcon()
        updateMainIcon(preferences.isIncognito())
        preferences.addPrefsListener(this)
    }

    fun startConnection() {
        // The view is disabled on every call, even while already animating. It stays disabled
        // until connected or disconnected enable it again.
        isEnabled = false
        if (isAnimating) return

        updateMainIcon(privacySettings.isIncognito())
        // Alpha goes from 0 to 1 over 600 ms and repeats forever with a linear interpolator. With
        // the default restart mode, each cycle fades in and then jumps back to transparent.
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.repeatCount = Animation.INFINITE
        animation.duration = 600
        animation.interpolator = LinearInterpolator()
        isAnimating = true

        findViewById<View>(R.id.light_icon)?.visibility = View.VISIBLE
        findViewById<View>(R.id.light_icon)?.startAnimation(animation)
    }

    fun updateIcon(isIncognito: Boolean) {
        try {
            // Connection status comes from vpnStatusProvider, not from the isConnected field. Any
            // exception is logged and not rethrown.
            if (!vpnStatusProvider.isConnected) {
                updateMainIcon(isIncognito)
            } else {
                updateConnectedIcon()
            }
        } catch (e: Exception) {
            remoteLogger.log(e)
        }
    }

    private fun updateConnectedIcon() {
        findViewById<ImageView>(R.id.connected_icon)?.setImageResource(if (premiumInfoProvider.isPremiumActive()) R.drawable.ic_vpn_premium_connected else R.drawable.vector_ic_vpn_connected)
    }

    private fun updateMainIcon(isIncognito: Boolean) {
        findViewById<ImageView>(R.id.main_icon)?.setImageResource(
            if (isIncognito) {
                // Incognito and premium status together choose one of four not-connected
                // drawables.
                if (premiumInfoProvider.isPremiumActive()) R.drawable.ic_vpn_premium_not_connected_private else R.drawable.vector_ic_vpn_not_connected_private
            } else {
                if (premiumInfoProvider.isPremiumActive()) R.drawable.ic_vpn_premium_not_connected_normal else R.drawable.vector_ic_vpn_not_connected_normal
            }
        )
    }

    private class HideMainIconRunnable(private val vpnIconView: VpnIconView) : Runnable {
        override fun run() {
            vpnIconView.findViewById<ImageView>(R.id.main_icon)?.visibility = View.GONE
        }
    }
}
