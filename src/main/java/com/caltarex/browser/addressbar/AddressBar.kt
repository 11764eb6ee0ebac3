/*
 * Ties the base address bar to one layout and decides which side icons show in each state.
 * Expanded shows the QR button and its divider and hides the VPN icon and its divider; collapsed
 * does the reverse. Showing is posted with a 200 ms delay and hiding is immediate. Each hide or
 * show first removes any pending show, so at most one is queued per group. Collapsing also asks
 * the listener to hide the speed dial.
 */
package com.caltarex.browser.addressbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.caltarex.browser.addressbar.elements.LockIconView
import com.caltarex.browser.addressbar.elements.VpnIconView
import com.caltarex.browser.addressbar.state.ContentState
import com.caltarex.extensions.density
import com.caltarex.extensions.gone
import com.caltarex.extensions.isRtl
import com.caltarex.extensions.visible

class AddressBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
): BaseAddressBar(context, attrs) {

    override fun collapse() {
        super.collapse()
        // No request is sent while listener is null.
        listener?.requestSetSpeedDialVisibility(false)
    }

    /**
     * Each view getter looks its view up again on every access, so these getters work only after
     * inflateView has added the layout.
     */
    override val clearIcon: ImageView
        get() = findViewById(R.id.clear_icon)

    override val clearIconSeparator: View
        get() = findViewById(R.id.qr_vertical_divider)

    override val collapsedState: ContentState
        get() = ContentState.WEB_PAGE_COLLAPSED

    override val container: ConstraintLayout
        get() = findViewById(R.id.edit_text_container)

    override val editText: EditText
        get() = findViewById(R.id.edit_text)

    override val expandedState: ContentState
        get() = ContentState.WEB_PAGE_EXPANDED

    override val qrCodeIcon: ImageButton
        get() = findViewById(R.id.qr_code_button)

    override val secureIcon: LockIconView
        get() = findViewById(R.id.secure_icon)

    override val vpnIcon: VpnIconView
        get() = findViewById(R.id.vpn_icon)

    override val vpnIconSeparator: View
        get() = findViewById(R.id.vpn_vertical_divider)

    /**
     * Posted runnables are kept in fields so removeCallbacks can find and cancel the same
     * instance.
     */
    private val showLeftIconsAction = Runnable {
        clearIconSeparator.visible()
        qrCodeIcon.visible()
    }

    private val showVpnIconsAction = Runnable {
        vpnIcon.visible()
        vpnIconSeparator.visible()
    }

    fun hideLeftIcons() {
        // The show is posted on qrCodeIcon and cancelled on that same view, so the cancel matches
        // the post.
        qrCodeIcon.removeCallbacks(showLeftIconsAction)
        clearIconSeparator.gone()
        qrCodeIcon.gone()
    }

    fun hideVpnIcons() {
        vpnIcon.removeCallbacks(showVpnIconsAction)
        vpnIcon.gone()
        vpnIconSeparator.gone()
    }

    override fun inflateView() {
        View.inflate(context, R.layout.constraint_view_address_bar, this)
        if (context.isRtl) {
            container.layoutTransition = null
        }
    }

    override fun invalidateState() {
        super.invalidateState()
        // Runs after the base class updates its state. For example, collapsing hides the QR group
        // at once and shows the VPN group 200 ms later.
        if (isStateExpanded()) {
            showLeftIcons()
            hideVpnIcons()
        } else {
            hideLeftIcons()
            showVpnIcons()
        }
    }

    fun showLeftIcons() {
        // The 200 ms delay lets the state change settle before the icons appear; hiding is
        // immediate and cancels a pending show.
        qrCodeIcon.removeCallbacks(showLeftIconsAction)
        qrCodeIcon.postDelayed(showLeftIconsAction, 200L)
    }

    fun showVpnIcons() {
        // Chinese store builds never post the VPN icons.
        if (buildConfigInfoProvider.isChineseStoreBuild) {
            return
        }

        vpnIcon.removeCallbacks(showVpnIconsAction)
        vpnIcon.postDelayed(showVpnIconsAction, 200L)
    }

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
        // Moves the shadow together with the bar, kept density(2) above it; nothing happens while
        // shadowView is null.
        shadowView?.setTranslationY(translationY - density(2))
    }
}
