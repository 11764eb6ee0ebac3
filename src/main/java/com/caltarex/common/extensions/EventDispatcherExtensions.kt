/*
 * Posts a named event through EventDispatcher and swallows any exception it throws, reporting it
 * to Crashlytics where possible and printing its stack trace.
 */
package com.caltarex.common.extensions

import com.crashlytics.android.Crashlytics
import com.sergeymild.event_dispatcher.EventDispatcher

fun safePostEvent(eventName: String, vararg argumentsForInvokingMethod: Any) {
    try {
        EventDispatcher.post(eventName, *argumentsForInvokingMethod)
    } catch (error: Exception) {
        // Reporting can itself fail; that is ignored so the stack trace still prints.
        try {
            Crashlytics.logException(error)
        } catch (ignore: Exception) {
        }
        error.printStackTrace()
    }
}
