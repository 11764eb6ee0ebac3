/*
 * Front door for fingerprint authentication. It picks an API-level implementation of
 * FingerprintManagerCompat once, on first use, and forwards support checks, delegate setup, start
 * and stop to it. Exceptions thrown while starting or stopping are sent to the remote logger
 * instead of propagating. A failed start is followed by a stop attempt.
 */
package com.caltarex.fingerprint

import android.os.Build
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.fingerprint.manager.Api23FingerprintManagerCompatImpl
import com.caltarex.fingerprint.manager.FingerprintManagerCompat
import com.caltarex.fingerprint.manager.LegacyFingerprintManagerCompatImpl
import com.caltarex.loggers.RemoteLogger
import com.ioc.Dependency
import javax.inject.Inject

@Dependency
class Fingerprint @Inject constructor(
    private val remoteLogger: RemoteLogger,
    val context: LocalizedApplicationContextProvider
) {

    /**
     * Built on first access. On API 23 and up the M implementation is used; below that, an
     * implementation that reports no support and does nothing.
     */
    private val fingerprintManager: FingerprintManagerCompat by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Api23FingerprintManagerCompatImpl(context.context())
        } else {
            LegacyFingerprintManagerCompatImpl()
        }
    }

    private fun runSafely(function: () -> Unit) {
        try {
            function.invoke()
        } catch (e: Exception) {
            remoteLogger.log(e)
        }
    }

    fun isFingerprintsSupported(): Boolean {
        return fingerprintManager.isFingerprintsSupported()
    }

    fun startAuth(fingerprintDelegate: FingerprintDelegate) {
        try {
            if (isFingerprintsSupported()) {
                fingerprintManager.setFingerprintDelegate(fingerprintDelegate)
                fingerprintManager.startAuth()
            }
        } catch (e: Exception) {
            remoteLogger.log(e)
            runSafely { stopAuth() }
        }
    }

    fun stopAuth() = runSafely { fingerprintManager.stopAuth() }

}
