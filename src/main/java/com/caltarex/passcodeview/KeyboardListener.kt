/*
 * Callbacks that KeyboardView sends for digit, delete and fingerprint presses.
 */
package com.caltarex.passcodeview

interface KeyboardListener {
    fun onKeyClicked(number: Int)
    fun onDeleteClicked()
    fun onFingerprintClicked()
}
