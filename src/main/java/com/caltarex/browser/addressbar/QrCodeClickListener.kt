/*
 * Callback fired when the QR-code permission control is clicked.
 */
package com.caltarex.browser.addressbar

interface QrCodeClickListener {
    fun onQrPermissionClicked()
}
