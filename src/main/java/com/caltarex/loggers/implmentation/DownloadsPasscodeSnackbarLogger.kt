/*
 * Logs the two responses to the downloads passcode snackbar, tapping its set action or dismissing
 * it. Each is one AmplitudeLogger event with no properties.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class DownloadsPasscodeSnackbarLogger(private val logger: AmplitudeLogger) {

    fun sendDownloadsPasscodeSnackbarSetClickEvent() {
        logger.log(name = "DownloadsPasscodeSnackbarSetClick")
    }

    fun sendDownloadsPasscodeSnackbarDismissEvent() {
        logger.log(name = "DownloadsPasscodeSnackbarDismiss")
    }
}
