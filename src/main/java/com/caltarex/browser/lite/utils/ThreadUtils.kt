package com.caltarex.browser.lite.utils

import android.os.Looper
import android.util.Log

/**
 * Debug checks of the thread a call runs on: a call on the wrong thread is logged.
 */
object ThreadUtils {
    fun checkThread(message: String) {
        checkUiThread(message)
    }
}

private val isUiThread: Boolean
    get() = Looper.getMainLooper() == Looper.myLooper()

fun checkUiThread(message: String) {
    if (!isUiThread) Log.e("ThreadUtils", "$message must be called on the UI thread")
}

fun checkUiThread(caller: Any, message: String) {
    checkUiThread("${caller.javaClass.simpleName}.$message")
}

fun checkBackgroundThread(message: String) {
    if (isUiThread) Log.e("ThreadUtils", "$message must not be called on the UI thread")
}

fun checkBackgroundThread(caller: Any, message: String) {
    checkBackgroundThread("${caller.javaClass.simpleName}.$message")
}
