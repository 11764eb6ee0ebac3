/*
 * Builds a multi-line text report that starts with a header line, then logs it through the
 * debug-only logger. Each appended line ends with the platform line separator. Clearing the report
 * rebuilds the buffer with just the header.
 */
package com.taboola.android.integration_verifier.utility;

import android.text.TextUtils;

public class StatusReport {
    /**
     * Takes three strings: X, Y and Z give "IntegrationType: X | Name: Y | Result: Z.".
     */
    public final static String STATUS_LINE = "IntegrationType: %s | Name: %s | Result: %s.";
    public final static String STATUS_REPORT_HEADER = "Integration Status Report:";
    public StringBuilder stringBuilder;

    public StatusReport() {
        createAndReset();
    }

    private void createAndReset() {
        stringBuilder = new StringBuilder();
        stringBuilder.append(STATUS_REPORT_HEADER);
        stringBuilder.append(System.getProperty("line.separator"));
    }

    public void appendStatus(String appendLine) {
        // A null or empty line throws an exception after logging, rather than adding a blank line.
        if (TextUtils.isEmpty(appendLine)) throw new IVLoggedException("StatusReport | appendStatus | appendLine is empty or null!");
        stringBuilder.append(appendLine);
        stringBuilder.append(System.getProperty("line.separator"));
    }

    public void clearStatusReport() {
        createAndReset();
    }

    public void logStatusReport() {
        if (stringBuilder.length() > 0) IVLogger.log(stringBuilder.toString());
        else IVLogger.log("StatusReport | logStatusReport | Status: Empty.");
    }
}
