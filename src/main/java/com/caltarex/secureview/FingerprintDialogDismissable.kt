/*
 * FingerprintDialog calls this when it is dismissed, cancelled or its negative button is pressed.
 */
package com.caltarex.secureview

interface FingerprintDialogDismissable {
	fun onFingerprintDialogDismissed()
}
