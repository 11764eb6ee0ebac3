package com.caltarex.fingerprint

import android.Manifest
import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Tells whether fingerprint sign-in can be used: the permission is granted, the sensor exists, the
 * screen lock is secure and at least one finger is enrolled.
 */
@TargetApi(Build.VERSION_CODES.M)
class FingerprintChecker(private val context: Context, private val fingerprintManager: FingerprintManager) {

    fun isAbleToUseFingerPrint(): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        return fingerprintManager.isHardwareDetected
                && keyguardManager?.isKeyguardSecure == true
                && fingerprintManager.hasEnrolledFingerprints()
    }
}
