// Plain stand-in for QRCodeReaderView, the camera preview with its QR decoder (not served; the
// camera is a device this host doesn't have). The camera runs between startCamera and stopCamera
// only while the CAMERA permission is granted, as a real one can't be opened without it; a code put
// in front of it (onCodeInFront, the decoder's output) is handed to the listener while decoding is
// enabled.
package com.caltarex.qrcodereader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

public class QRCodeReaderView extends View {
    private OnQRCodeReadListener onQRCodeReadListener;
    private boolean qrDecodingEnabled = true;
    private boolean cameraRunning;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        this.onQRCodeReadListener = onQRCodeReadListener;
    }

    public void setQRDecodingEnabled(boolean qrDecodingEnabled) {
        this.qrDecodingEnabled = qrDecodingEnabled;
    }

    public void setAutofocusInterval(long autofocusIntervalInMs) {
    }

    public void setBackCamera() {
    }

    public void setTorchEnabled(boolean enabled) {
    }

    public void startCamera() {
        cameraRunning = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void stopCamera() {
        cameraRunning = false;
    }

    public void onCodeInFront(String text) {
        if (cameraRunning && qrDecodingEnabled && onQRCodeReadListener != null) {
            onQRCodeReadListener.onQRCodeRead(text);
        }
    }
}
