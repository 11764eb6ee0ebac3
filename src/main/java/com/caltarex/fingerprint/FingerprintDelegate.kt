/*
 * Callbacks through which an authentication session reports its outcome.
 */
package com.caltarex.fingerprint

interface FingerprintDelegate {
    fun onFingerprintAuthError()
    fun onFingerprintConfirmed()
    fun onFingerprintError()
}
