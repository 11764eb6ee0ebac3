/*
 * Decides whether AmplitudeLogger sends anything; returning false suppresses every event.
 */
package com.caltarex.loggers

interface AmplitudeLoggerConfigurator {
    fun shouldSendDiagnostics(): Boolean
}
