/*
 * Receives the failure action SecureDialog picks by scope when back is pressed.
 */
package com.caltarex.secureview

interface AuthorizationFailedCallback {
	fun onAuthorizationFailed(securityAction: Int)
}
