/*
 * Contract for a remote error reporter: setup, messages, throwables, key-value tagged messages and
 * non-fatal crash reports.
 */
package com.caltarex.loggers

import kotlin.Pair

interface RemoteLogger {
    fun instantiate()
    fun log(e: Throwable)
    fun log(message: String)
    fun log(message: String, vararg values: Pair<String, String>)
    fun nonFatalCrash(throwable: Throwable)
    fun nonFatalCrash(message: String)
}
