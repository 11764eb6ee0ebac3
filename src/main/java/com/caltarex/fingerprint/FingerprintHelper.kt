/*
 * Runs one API 23 fingerprint authentication and turns the system callbacks into
 * FingerprintDelegate calls, with toasts for error and help text. The delegate is read each time a
 * callback fires, so a null delegate leaves only the toasts.
 */
package com.caltarex.fingerprint

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.caltarex.common.weak

@TargetApi(Build.VERSION_CODES.M)
class FingerprintHelper(
    private val context: Context
) : FingerprintManager.AuthenticationCallback() {
    var delegate by weak<FingerprintDelegate?>()

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    @TargetApi(Build.VERSION_CODES.M)
    fun authenticate(fingerprintManager: FingerprintManager, cancellationSignal: CancellationSignal?) {
        // Without USE_FINGERPRINT granted, nothing starts and no delegate method is called, so the
        // caller never learns the outcome.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            Log.e(FingerprintHelper::class.java.simpleName, "Error: cannot authenticate. Permission denied.")
            return
        }

        // The call passes no crypto object, flags 0 and a null handler, so callbacks arrive on the
        // main thread; cancelling the signal ends the session.
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null)
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        delegate?.onFingerprintAuthError()

        // Cancellation is not reported to the user
        if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            showToast(errString.toString())
        }
    }

    override fun onAuthenticationFailed() {
        delegate?.onFingerprintError()
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        showToast(helpString.toString())
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        delegate?.onFingerprintConfirmed()
    }
}
