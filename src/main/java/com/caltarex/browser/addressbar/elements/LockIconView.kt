/*
 * Shows the page's security state as an icon in the address bar and, only while the state is the
 * HTTP warning, forwards taps to a site-info listener. setupWith must run before the view is
 * detached, because it fills the lateinit dependencies that onDetachedFromWindow uses to
 * unregister. setupWith also subscribes the view to incognito and secure-state changes. Each such
 * change redraws the icon from the last received state and the current incognito flag. Visibility
 * goes through setVisible, which delays showing but not hiding.
 */
package com.caltarex.browser.addressbar.elements

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.caltarex.browser.addressbar.HttpSiteInfoClickListener
import com.caltarex.browser.addressbar.R
import com.caltarex.common.managers.SecureState
import com.caltarex.common.managers.SecureStateChangeListener
import com.caltarex.common.managers.SecureStateManager
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.extensions.isVisible
import com.caltarex.extensions.toggleVisible
import com.caltarex.loggers.log

class LockIconView(
    context: Context?,
    attrs: AttributeSet?
) : ImageView(context, attrs), IncognitoModeListener, SecureStateChangeListener {

    /**
     * Latest requested visibility. The runnable reads this field when it runs, not when it is
     * posted, so the newest request is the one applied.
     */
    private var toVisible = false
    private lateinit var incognitoModeSettings: IncognitoModeSettings
    private lateinit var secureStateManager: SecureStateManager
    private lateinit var privacySettings: PrivacySettings

    private var onHttpWebsiteInfoClickListener: HttpSiteInfoClickListener? = null
    private var currentSecureState: SecureState? = null

    private val toggleVisibilityRunnable = Runnable {
        toggleVisible(toVisible)
    }

    private fun updateLockIcon() {
        // A null state means no secure-state callback has arrived yet; it clears the image just
        // like NONE does.
        if (currentSecureState == null || currentSecureState == SecureState.NONE) {
            setImageDrawable(null)
        } else {
            // The warning check comes first, so an HTTP warning page in incognito still shows the
            // insecure icon rather than the private lock.
            val icon = when {
                isHttpWarningState(currentSecureState!!) -> R.drawable.ic_http_insecure
                privacySettings.isIncognito() -> R.drawable.ic_lock_private
                else -> R.drawable.ic_lock_normal
            }
            setImageResource(icon)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        incognitoModeSettings.removeIncognitoModeListener(this)
        secureStateManager.removeListener(this)
        onHttpWebsiteInfoClickListener = null
        setOnClickListener(null)
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        updateLockIcon()
    }

    override fun onSecureStateChanged(level: SecureState) {
        log("Secure level = $level", "LockIconView")
        currentSecureState = level
        updateLockIcon()
    }

    fun setVisible(toVisible: Boolean) {
        this.toVisible = toVisible
        // Posted runnables are not cancelled. Example: show, then hide 50 ms later. The hide runs
        // at once with false, and the show runnable, firing at 200 ms, also reads false, so the
        // view stays hidden.
        if (isVisible() != toVisible) {
            // Showing is delayed, hiding happens right away
            postDelayed(toggleVisibilityRunnable, if (toVisible) 200L else 0L)
        }
    }

    fun setupWith(
        privacySettings: PrivacySettings,
        incognitoModeSettings: IncognitoModeSettings,
        secureStateManager: SecureStateManager,
        onHttpWebsiteInfoClickListener: HttpSiteInfoClickListener
    ) {
        this.privacySettings = privacySettings
        this.incognitoModeSettings = incognitoModeSettings
        this.secureStateManager = secureStateManager
        this.onHttpWebsiteInfoClickListener = onHttpWebsiteInfoClickListener

        incognitoModeSettings.addIncognitoModeListener(this, this)
        secureStateManager.addListener(this)
        // A tap does nothing unless the current state is the HTTP warning, matching the moment the
        // insecure icon is displayed.
        setOnClickListener {
            if (currentSecureState != null && isHttpWarningState(currentSecureState!!)) {
                this.onHttpWebsiteInfoClickListener?.onHttpSiteInfoClicked()
            }
        }
    }

    private fun isHttpWarningState(level: SecureState): Boolean {
        return level == SecureState.HTTP_SHOW_WARNING
    }
}
