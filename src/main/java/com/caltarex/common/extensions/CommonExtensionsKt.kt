/*
 * Small general helpers: URL decoding with fallback, an exception-catching runner, and a
 * null-aware transform.
 */
package com.caltarex.common.extensions

import com.crashlytics.android.Crashlytics
import java.net.URLDecoder

fun String.decodeToUtf(): String {
    return try {
        // Also turns plus signs into spaces; malformed percent escapes throw, and the input is
        // returned unchanged.
        URLDecoder.decode(this, "UTF-8")
    } catch (e: Exception) {
        this
    }
}

fun runSafely(logException: Boolean = true, block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        if (logException) try {
            // Failures of the crash reporter itself are ignored
            Crashlytics.logException(e)
        } catch (e: Exception) {
        }
        e.printStackTrace()
    }
}

/**
 * Like ?.let: a null receiver returns null without calling block.
 */
inline fun <T, R> T?.transform(block: (T) -> R): R? {
    return if (this != null) {
        block.invoke(this)
    } else {
        null
    }
}
