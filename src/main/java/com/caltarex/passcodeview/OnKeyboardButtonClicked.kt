/*
 * Callbacks that let PasscodeView's host react to digit and fingerprint presses.
 */
package com.caltarex.passcodeview

interface OnKeyboardButtonClicked {
    fun onKeyboardButtonClicked(number: Int?)
    fun onFingerprintButtonClicked()
}
