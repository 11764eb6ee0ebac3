/*
 * Gives a QrCodeActivity its QrCodeEventLogger: inject builds a new logger around the
 * AmplitudeLogger from AmplitudeLoggerSingleton.get() and hands it to the activity through its
 * setter. Each call makes a fresh logger over that same source.
 */
package com.caltarex.browser.lite.presentation.qr_reader;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.loggers.AmplitudeLogger;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implmentation.QrCodeEventLogger;

@Keep
public final class QrCodeActivityInjector {
    private final void injectQrCodeEventLoggerInQrCodeEventLogger(@NonNull QrCodeActivity qrCodeActivity) {
        AmplitudeLogger amplitudeLogger = AmplitudeLoggerSingleton.get();
        QrCodeEventLogger qrCodeEventLogger = new QrCodeEventLogger(amplitudeLogger);
        qrCodeActivity.setQrCodeEventLogger(qrCodeEventLogger);
    }

    @Keep
    public final void inject(@NonNull QrCodeActivity qrCodeActivity) {
        injectQrCodeEventLoggerInQrCodeEventLogger(qrCodeActivity);
    }
}
