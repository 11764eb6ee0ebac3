package com.caltarex.browser.lite.presentation.qr_reader

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.browser.lite.R
import com.caltarex.qrcodereader.BarCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QrCodeActivityTest {

    @Test
    fun aReadAddressIsShownAndHandedBackOnAccept() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()

        activity.findViewById<BarCodeView>(R.id.bar_code_view).qrCodeReaderView.onCodeInFront("https://example.com/menu")
        assertEquals("https://example.com/menu", activity.findViewById<TextView>(R.id.qr_code_result_text_view).text.toString())
        activity.findViewById<Button>(R.id.qr_code_accept_button).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("https://example.com/menu", shadowOf(activity).resultIntent.getStringExtra("qrCode"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedCameraReadsNothingAndOffersTheAppSettings() {
        val activity = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()
        activity.supportFragmentManager.findFragmentByTag("MayI")!!
            .onRequestPermissionsResult(1000, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals("Camera access", (ShadowDialog.getLatestDialog() as MaterialDialog).titleView.text.toString())
        activity.findViewById<BarCodeView>(R.id.bar_code_view).qrCodeReaderView.onCodeInFront("plain text")
        activity.findViewById<Button>(R.id.qr_code_accept_button).performClick()
        assertTrue(!activity.isFinishing)
    }
}
