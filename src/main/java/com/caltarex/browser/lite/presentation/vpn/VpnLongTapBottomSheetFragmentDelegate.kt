package com.caltarex.browser.lite.presentation.vpn

/**
 * Implemented by the activity hosting VpnLongTapBottomSheetFragment; told when a premium server is
 * tapped without an active subscription.
 */
interface VpnLongTapBottomSheetFragmentDelegate {
    fun onPremiumVpnServerClicked()
}
