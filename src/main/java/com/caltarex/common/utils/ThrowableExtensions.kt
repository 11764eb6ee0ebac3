package com.caltarex.common.utils

import com.crashlytics.android.Crashlytics

/**
 * Reports a caught exception to crash reporting; a failure to report is swallowed.
 */
fun Throwable.logException() {
    try {
        Crashlytics.logException(this)
    } catch (e: Exception) {
        // ignore
    }
}
