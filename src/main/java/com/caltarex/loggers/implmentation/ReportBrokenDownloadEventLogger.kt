/*
 * Logs a broken-download report as a ReportBrokenDownload event carrying the caller's paired,
 * nullable key and value arrays.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class ReportBrokenDownloadEventLogger(private val logger: AmplitudeLogger) {

    fun sendReportBrokenDownloadEvent(keys: Array<String>?, values: Array<String>?) {
        logger.log(name = "ReportBrokenDownload", keys = keys, values = values)
    }
}
