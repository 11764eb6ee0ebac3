/*
 * Starts and stops API 23 fingerprint sessions, allowing each start only when a FingerprintChecker
 * built from the system fingerprint service approves. setFingerprintDelegate only stores the
 * delegate. startAuth copies it into a fresh FingerprintHelper, so a delegate set after startAuth
 * does not reach the running session. The CancellationSignal created by startAuth is the only
 * handle stopAuth has on that session.
 */
package com.caltarex.fingerprint.manager

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import com.caltarex.common.weak
import com.caltarex.fingerprint.FingerprintChecker
import com.caltarex.fingerprint.FingerprintDelegate
import com.caltarex.fingerprint.FingerprintHelper

class Api23FingerprintManagerCompatImpl(val context: Context) : FingerprintManagerCompat {

    /**
     * Returns null below API 23, or when the system service is missing or is not a
     * FingerprintManager.
     */
    override fun getFingerprintChecker(): FingerprintChecker? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager)?.let {
                 FingerprintChecker(context, it)
            }
        } else {
            null
        }

    private var delegate by weak<FingerprintDelegate?>()
    private var cancellationSignal: CancellationSignal? = null
    override fun isFingerprintsSupported(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getFingerprintChecker()?.isAbleToUseFingerPrint() ?: false
        } else {
            false
        }
    }

    override fun setFingerprintDelegate(delegate: FingerprintDelegate?) {
        this.delegate = delegate
    }

    override fun startAuth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val checker = getFingerprintChecker()
        // Created before the check, so stopAuth finds a signal even when no session was started.
        cancellationSignal = CancellationSignal()
        if (checker != null && checker.isAbleToUseFingerPrint()) {
            val fingerprintHelper = FingerprintHelper(context)
            val manager = context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
            fingerprintHelper.delegate = delegate
            fingerprintHelper.authenticate(manager, cancellationSignal)
        }
    }

    override fun stopAuth() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        cancellationSignal?.let {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
        // Cleared so that a repeated stopAuth does nothing.
        cancellationSignal = null
    }
}
