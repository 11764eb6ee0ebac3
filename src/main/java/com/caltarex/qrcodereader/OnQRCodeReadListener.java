package com.caltarex.qrcodereader;

/**
 * Listener to register in order to know when the user has read a QR code
 */
public interface OnQRCodeReadListener {
    /**
     * Callback used to inform the user has read a QR code
     *
     * @param text the content of QR code just read by the user
     */
    void onQRCodeRead(String text);
}
