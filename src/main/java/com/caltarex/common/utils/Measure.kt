/*
 * Logs elapsed wall-clock time for startup, for work spanning an Intent, and for inline blocks.
 * The start time is kept in a global, an Intent extra or a local variable.
 */
package com.caltarex.common.utils

import android.content.Intent
import android.util.Log
import java.util.concurrent.TimeUnit

/**
 * Published so the public inline measure function can read it at call sites.
 */
@PublishedApi
internal val tag = "ALOHAMEASURE"
internal const val measureStart = "measureStart"

var startApplication = 0L
fun measureStartApplication() {
    startApplication = System.currentTimeMillis()
}

fun measureStart(intent: Intent) {
    intent.putExtra(measureStart, System.currentTimeMillis())
}

fun measureEnd(message: String, intent: Intent) {
    // Without a prior measureStart, the default of 0 makes the interval run from the epoch.
    val start = intent.getLongExtra(measureStart, 0)
    val end = System.currentTimeMillis()
    // toSeconds truncates, so 1999 ms is logged as 1.
    Log.i(tag, "$message: [secs: ${TimeUnit.MILLISECONDS.toSeconds(end - start)}]")
    intent.removeExtra(measureStart)
}

fun measureApplicationStarted(message: String) {
    val end = System.currentTimeMillis()
    Log.i(tag, "$message: [secs: ${TimeUnit.MILLISECONDS.toSeconds(end - startApplication)}, secs: ${end - startApplication}]")
}

fun measureEnd(message: String, start: Long) {
    val end = System.currentTimeMillis()
    Log.i(tag, "$message: [secs: ${TimeUnit.MILLISECONDS.toSeconds(end - start)}]")
}

inline fun measure(message: String, block: () -> Unit) {
    val start = System.currentTimeMillis()
    try {
        block()
    } finally {
        val end = System.currentTimeMillis()
        Log.i(tag, "$message: [msecs: ${end - start}]")
    }
}
