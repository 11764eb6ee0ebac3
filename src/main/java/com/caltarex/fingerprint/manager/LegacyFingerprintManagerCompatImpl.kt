/*
 * Used below API 23. It reports no support and no checker, and ignores the delegate, start and
 * stop, so Fingerprint.startAuth does nothing on such devices.
 */
package com.caltarex.fingerprint.manager

import com.caltarex.fingerprint.FingerprintChecker
import com.caltarex.fingerprint.FingerprintDelegate

class LegacyFingerprintManagerCompatImpl : FingerprintManagerCompat {

    override fun isFingerprintsSupported(): Boolean {
        return false
    }

    override fun setFingerprintDelegate(delegate: FingerprintDelegate?) {

    }

    override fun startAuth() {

    }

    override fun stopAuth() {

    }

    override fun getFingerprintChecker(): FingerprintChecker? {
        return null
    }

}
