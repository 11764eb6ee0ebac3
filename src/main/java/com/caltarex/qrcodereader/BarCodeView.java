package com.caltarex.qrcodereader;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hosts a {@link QRCodeReaderView} with a {@link CustomViewFinderView} drawn on top of it.
 */
public class BarCodeView extends FrameLayout {

    public Rect framingRect;
    public QRCodeReaderView qrCodeReaderView;
    public CustomViewFinderView customViewFinderView;

    public BarCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.qrCodeReaderView = new QRCodeReaderView(context);
        // Added first so the view finder added next is drawn above the camera preview.
        addView(qrCodeReaderView,  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.customViewFinderView = new CustomViewFinderView(context);
        addView(customViewFinderView);
    }

    /**
     * Centres a rectangle the size of the view finder's frame in a preview of the given size, e.g.
     * preview 1000x800 with a 600x600 frame gives (200,100)-(800,700). The result is cached on the
     * first call, so later calls with other sizes or a resized frame still return the first
     * rectangle.
     */
    public synchronized Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        if (framingRect == null) {
            int width = previewWidth;
            int height = previewHeight;

            // Needs the view finder to have computed its frame already; while it is null this
            // throws NullPointerException.
            Rect framingRectInViewFinder = this.customViewFinderView.framingRect;

            Rect rect = new Rect(framingRectInViewFinder);
            rect.left = (width-framingRectInViewFinder.width())/2;
            rect.right = width - (width - framingRectInViewFinder.width())/2;
            rect.top = (height- framingRectInViewFinder.height())/2;
            rect.bottom = height - (height - framingRectInViewFinder.height())/2;

            this.framingRect = rect;
        }
        return framingRect;
    }

    /**
     * A callback that is called when the user reads a valid Barcode
     *
     * @param onQRCodeReadListener
     *            the callback
     */
    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        this.qrCodeReaderView.setOnQRCodeReadListener(onQRCodeReadListener);
    }

    /**
     * Enable or disable the Barcode detection.
     *
     * @param enabled
     *            True if the {@code QRCodeReaderView} should decode Barcodes.
     */
    public void setQRDecodingEnabled(boolean enabled) {
        this.qrCodeReaderView.setQRDecodingEnabled(enabled);
    }

    /**
     * Switches the reader to the back camera.
     */
    public void setBackCamera() {
        this.qrCodeReaderView.setBackCamera();
    }

    /**
     * Sets the interval between autofocus requests.
     *
     * @param interval the autofocus interval passed to the reader
     */
    public void setAutofocusInterval(long interval) {
        this.qrCodeReaderView.setAutofocusInterval(interval);
    }


    /**
     * Set the torch (flash) or disable it.
     * @param enabled if the torch should be enable or not
     */
    public void setTorchEnabled(boolean enabled) {
        this.qrCodeReaderView.setTorchEnabled(enabled);
    }

    public void startCamera() {
        this.qrCodeReaderView.startCamera();
    }

    public void stopCamera() {
        this.qrCodeReaderView.stopCamera();
    }
}
