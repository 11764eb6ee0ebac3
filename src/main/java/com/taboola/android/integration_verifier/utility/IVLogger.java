/*
 * Writes debug log lines under one fixed tag, but only while the verifier's static DEBUG_MODE flag
 * is on; otherwise the message is dropped.
 */
package com.taboola.android.integration_verifier.utility;

import com.taboola.android.integration_verifier.IntegrationVerifier;
import com.taboola.android.utils.Logger;

public class IVLogger {
    public final static String TAG = "IntegrationVerifier";

    public static void log(String comment) {
        if (IntegrationVerifier.DEBUG_MODE) Logger.d(TAG, comment);
    }
}
