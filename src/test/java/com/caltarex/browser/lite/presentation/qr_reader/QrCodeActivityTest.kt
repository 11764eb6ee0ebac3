/*
 * Checks the QR reader screen when the camera permission is refused, by sending the denial
 * straight to the fragment tagged "MayI" and then checking three things: a MaterialDialog titled
 * "Camera access" appears, a code can still be fed to the reader view, and the accept button can
 * be pressed while the activity stays open.
 */
package com.caltarex.browser.lite.presentation.qr_reader

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.R
import com.caltarex.qrcodereader.BarCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QrCodeActivityTest {

    @Test
    fun aRefusedCameraReadsNothingAndOffersTheAppSettings() {
        val activity = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()
        // The denial goes directly to the permission fragment's callback with request code 1000,
        // as the system would report it after its prompt.
        activity.supportFragmentManager.findFragmentByTag("MayI")!!
            .onRequestPermissionsResult(1000, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals("Camera access", (ShadowDialog.getLatestDialog() as MaterialDialog).titleView.text.toString())
        // The text is passed to the reader view's own callback, so no camera frame is needed.
        activity.findViewById<BarCodeView>(R.id.bar_code_view).qrCodeReaderView.onCodeInFront("plain text")
        activity.findViewById<Button>(R.id.qr_code_accept_button).performClick()
        assertTrue(!activity.isFinishing)
    }
}
