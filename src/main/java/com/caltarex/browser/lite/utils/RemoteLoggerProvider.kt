package com.caltarex.browser.lite.utils

import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.loggers.RemoteLogger

/**
 * The crash-report logger for code that is not handed one.
 */
object RemoteLoggerProvider {
    val remoteLogger: RemoteLogger
        get() = CrashlyticsLoggerSingleton.get()
}
