/*
 * Version-neutral contract for fingerprint authentication; Fingerprint chooses an implementation
 * by API level and calls only these methods.
 */
package com.caltarex.fingerprint.manager

import com.caltarex.fingerprint.FingerprintChecker
import com.caltarex.fingerprint.FingerprintDelegate

interface FingerprintManagerCompat {
    fun isFingerprintsSupported(): Boolean
    fun setFingerprintDelegate(delegate: FingerprintDelegate?)
    fun startAuth()
    fun stopAuth()
    fun getFingerprintChecker(): FingerprintChecker?
}
