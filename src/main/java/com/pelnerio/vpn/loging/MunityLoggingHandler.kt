/*
 * Routes java.util.logging records to Android's Log. reset makes the given handler the root
 * logger's only one. publish then turns each loggable record into Log.println calls with a
 * shortened tag and a mapped priority.
 */
package com.pelnerio.vpn.loging

import android.util.Log
import com.pelnerio.vpn.transport.MunityTransportService
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord

class MunityLoggingHandler(val transport: MunityTransportService) : Handler() {

    companion object {
        fun reset(rootHandler: Handler) {
            val rootLogger = LogManager.getLogManager().getLogger("")
            // getHandlers returns an array copy, so removing handlers inside the loop is allowed.
            for (h in rootLogger.handlers) {
                rootLogger.removeHandler(h)
            }
            rootLogger.addHandler(rootHandler)
        }
    }

    override fun close() {}

    override fun flush() {}

    override fun publish(record: LogRecord) {
        if (!super.isLoggable(record)) {
            return
        }
        var tag = record.loggerName
        val maxLength = 30
        // Keeps the last 30 characters, so com.pelnerio.vpn.transport.MunityTransportService
        // becomes ansport.MunityTransportService.
        tag = if (tag.length > maxLength) tag.substring(tag.length - maxLength) else tag
        try {
            val level = toAndroidPriority(record.level)
            Log.println(level, tag, record.message)
            if (record.thrown != null) {
                Log.println(level, tag, Log.getStackTraceString(record.thrown))
            }
        } catch (e: RuntimeException) {
            Log.e("MunityLoggingHandler", "Error logging message.", e)
        }

        val trace = Thread.currentThread().stackTrace
    }

    /**
     * SEVERE (1000) maps to ERROR, WARNING (900) to WARN, INFO (800) to INFO, and finer levels to
     * DEBUG.
     */
    fun toAndroidPriority(level: Level): Int {
        return when {
            level.intValue() >= 1000 -> Log.ERROR
            level.intValue() >= 900 -> Log.WARN
            level.intValue() >= 800 -> Log.INFO
            else -> Log.DEBUG
        }
    }
}
