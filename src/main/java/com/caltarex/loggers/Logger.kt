/*
 * Writes debug-level logcat lines, tagged by default with the caller's class name and prefixed
 * with the current thread's name.
 */
package com.caltarex.loggers

import android.util.Log

@Suppress("NOTHING_TO_INLINE")
inline fun Any.info(tag: String? = null, message: String) {
    val logTag = tag ?: javaClass.simpleName
    // Tags longer than 25 characters are cut to their first 24; a 30-character class name keeps
    // 24.
    Log.d(if (logTag.length > 25) logTag.substring(0, 24) else logTag, "Thread[${Thread.currentThread().name}]: $message")
}

@Suppress("unused")
@JvmOverloads
inline fun Any.log(message: String?, tag: String? = null) {}

@Suppress("unused")
@JvmOverloads
inline fun logFormatted(tag: String = "ALOHA_TAG", message: String, vararg params: Any) {
}

@Suppress("unused")
inline fun Throwable.printIfDebug() {
}
