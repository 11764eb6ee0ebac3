/*
 * Receives the security scope stored by SecureDialog when its password check succeeds.
 */
package com.caltarex.secureview

interface AuthorizationCompletedCallback {
	fun onAuthorizationCompleted(securityScope: Int)
}
