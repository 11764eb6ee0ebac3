/*
 * Full-screen QR scanner that hands the scanned text back to the activity that started it.
 * onCreate wires the BarCodeView and asks for camera permission. Each decode reaches onQRCodeRead,
 * which keeps the latest text and fades in the result text and accept button. Pressing accept
 * stops the camera, returns RESULT_OK with the text under "qrCode" and finishes. Viewfinder
 * framing-rect changes are forwarded to MaskView so its hole follows the scan area. The camera and
 * framing listener are released in onPause and attached again in onResume.
 */
package com.caltarex.browser.lite.presentation.qr_reader

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.common.browser.presentation.LocaleActivity
import com.caltarex.common.utils.permissions.RationaleCameraDialog
import com.caltarex.extensions.isRtl
import com.caltarex.loggers.implmentation.QrCodeEventLogger
import com.caltarex.qrcodereader.BarCodeView
import com.caltarex.qrcodereader.FramingRectListener
import com.caltarex.qrcodereader.OnQRCodeReadListener
import com.ioc.Ioc
import com.thanosfisherman.mayi.MayI
import javax.inject.Inject

class QrCodeActivity : LocaleActivity(), OnQRCodeReadListener, View.OnClickListener, FramingRectListener {

    /**
     * Holds the latest decoded text. It stays null until the first read, so accept does nothing
     * before a scan.
     */
    private var qrCode: String? = null

    /**
     * Nullable and called with ?., so nothing is logged if injection leaves it null.
     */
    @Inject
    var qrCodeEventLogger: QrCodeEventLogger? = null

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            com.caltarex.ads.R.id.back -> onBackPressed()
            com.caltarex.vertexsurf.R.id.qr_code_accept_button -> {
                // Without a scanned code the tap is ignored and the activity stays open.
                val qrCode: String = qrCode ?: return

                // The camera is stopped before the result is set and the activity finishes.
                findViewById<BarCodeView>(R.id.bar_code_view).stopCamera()
                qrCodeEventLogger?.sendQrCodeOkClickedEvent()

                setResult(Activity.RESULT_OK, Intent().putExtra("qrCode", qrCode))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ioc.inject(this)
        setContentView(R.layout.fragment_qr_code_reader)
        findViewById<Button>(R.id.qr_code_accept_button).setOnClickListener(this)
        findViewById<BarCodeView>(R.id.bar_code_view).setOnQRCodeReadListener(this)
        findViewById<BarCodeView>(R.id.bar_code_view).setQRDecodingEnabled(true)
        // Autofocus is retriggered every 500 ms.
        findViewById<BarCodeView>(R.id.bar_code_view).setAutofocusInterval(500L)
        findViewById<BarCodeView>(R.id.bar_code_view).setBackCamera()
        findViewById<BarCodeView>(R.id.bar_code_view).customViewFinderView.setFramingRectListener(this)
        // In right-to-left layouts the mirrored back arrow is used.
        findViewById<ImageView>(R.id.back).setImageResource(
            if (window.decorView.isRtl()) R.drawable.ic_back_white_rtl else R.drawable.ic_back_white
        )
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        // The camera starts only if permission is granted; otherwise
        // RationaleCameraDialog.onNegative handles the refusal.
        MayI.withActivity(this).withPermission(Manifest.permission.CAMERA).onResult {
            if (it.isGranted) findViewById<BarCodeView>(R.id.bar_code_view).startCamera() else RationaleCameraDialog.onNegative(this)
        }.check()

        qrCodeEventLogger?.sendQrCodeViewDisplayEvent()
    }

    override fun onFramingRectChanged(newRect: Rect?) {
        if (newRect != null) {
            // A null rect is ignored. invalidate is needed because setFramingRect alone does not
            // redraw the mask.
            findViewById<MaskView>(R.id.mask_view).setFramingRect(newRect)
            findViewById<MaskView>(R.id.mask_view).invalidate()
        }
    }

    override fun onPause() {
        super.onPause()
        // The listener is detached so no rect updates reach the mask while paused.
        findViewById<BarCodeView>(R.id.bar_code_view).customViewFinderView.setFramingRectListener(null)
        findViewById<BarCodeView>(R.id.bar_code_view).stopCamera()
    }

    override fun onQRCodeRead(text: String) {
        // Alpha 0 marks the views as still hidden, so the 200 ms fade-in runs on the first read.
        // Once alpha reaches 1, later reads only update the text.
        if (findViewById<TextView>(R.id.qr_code_result_text_view) != null &&
            findViewById<TextView>(R.id.qr_code_result_text_view).alpha == 0f) {
            if (findViewById<TextView>(R.id.qr_code_result_text_view) != null) {
                ViewCompat.animate(findViewById<TextView>(R.id.qr_code_result_text_view)).setDuration(200L).alpha(1f)
            }
            if (findViewById<Button>(R.id.qr_code_accept_button) != null) {
                ViewCompat.animate(findViewById<Button>(R.id.qr_code_accept_button)).setDuration(200L).alpha(1f)
            }
        }
        // Each read overwrites the previous one, so accept returns the most recent code.
        qrCode = text
        if (findViewById<TextView>(R.id.qr_code_result_text_view) != null) {
            findViewById<TextView>(R.id.qr_code_result_text_view).setText(text)
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<BarCodeView>(R.id.bar_code_view).customViewFinderView.setFramingRectListener(this)
        findViewById<BarCodeView>(R.id.bar_code_view).startCamera()
    }

    companion object {
        fun start(activity: Activity) {
            MainActivity.skipShowSecureView = true
            // startActivityForResult delivers the result to the caller's onActivityResult with
            // request code 1023. MainActivity.skipShowSecureView is set just before the launch.
            activity.startActivityForResult(Intent(activity, QrCodeActivity::class.java), 1023)
        }
    }
}
