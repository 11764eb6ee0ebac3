/*
 * Logs the start of a zip or unzip in downloads as DownloadsZip or DownloadsUnzip. The caller's
 * type string is attached under the key type.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class FileManagerLogger(private val logger: AmplitudeLogger) {

    fun sendDownloadsStartUnzip(type: String) {
        logger.log(name = "DownloadsUnzip", key = "type", value = type)
    }

    fun sendDownloadsStartZip(type: String) {
        logger.log(name = "DownloadsZip", key = "type", value = type)
    }
}
