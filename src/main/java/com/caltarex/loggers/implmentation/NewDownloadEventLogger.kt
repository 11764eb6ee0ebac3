/*
 * Logs a new download as a NewDownload event and passes on the caller's paired, nullable key and
 * value arrays as they are.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class NewDownloadEventLogger(private val logger: AmplitudeLogger) {

    fun sendNewDownloadEvent(keys: Array<String>?, values: Array<String>?) {
        logger.log(name = "NewDownload", keys = keys, values = values)
    }
}
