/*
 * Contract for showing a VPN hint from the icon's frame, status bar height, premium flag and a
 * sheet-opening callback.
 */
package com.caltarex.common.browser.presentation

import android.graphics.Rect

interface VpnHintView {

    fun showHint(
        vpnIconFrame: Rect,
        statusBarHeight: Int,
        isPremiumUser: Boolean,
        openVpnLongTapBottomSheet: () -> Unit
    )
}
