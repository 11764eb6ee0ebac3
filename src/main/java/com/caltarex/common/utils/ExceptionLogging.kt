package com.caltarex.common.utils

import com.crashlytics.android.Crashlytics

/**
 * Reports a caught exception as non-fatal.
 */
fun Throwable.logException() {
    Crashlytics.logException(this)
}
