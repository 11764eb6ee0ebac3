/*
 * Counts app sessions through two persisted preferences, the session count and the time of the
 * last update. incrementSession treats a call less than five minutes after the stored time as the
 * same session and only moves that time forward, so steady activity keeps one session open. A
 * longer gap increments the count, refreshes the user properties and launches config renewal.
 * forceIncrementSession increments at once, with no gap check and no config renewal.
 */
package com.caltarex.common.utils

import com.caltarex.common.managers.ConfigLoader
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.SessionsCounter
import com.caltarex.loggers.AmplitudeUserPropertiesUpdater
import com.caltarex.loggers.log
import com.caltarex.loggers.logFormatted
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class SessionsCounterImpl(
    private val preferences: AlohaBrowserPreferences,
    private val amplitudeUserPropertiesUpdater: AmplitudeUserPropertiesUpdater,
    private val configLoader: ConfigLoader // Used to load config if user activeness counted correct
) : SessionsCounter {

    private val sessionDurationMs = TimeUnit.MINUTES.toMillis(5)

    override fun forceIncrementSession() {
        incrementSessionsCount(System.currentTimeMillis())
    }

    override fun incrementSession() {
        val currentTime = System.currentTimeMillis()

        if (!shouldIncrementSessionsCount(currentTime)) {
            log("update lastSessionCountUpdate")
            preferences.lastSessionCountUpdate = currentTime
            return
        }

        incrementSessionsCount(currentTime)
        configLoader.launchConfigRenewal()
    }

    private fun shouldIncrementSessionsCount(currentTimeMillis: Long): Boolean {
        val lastSessionCountUpdate = preferences.lastSessionCountUpdate
        // Because of abs, a clock set back also counts: a stored 1,000,000 and a current 600,000
        // give 400,000 ms, which is at least 300,000, so a new session starts.
        val diff = abs(currentTimeMillis - lastSessionCountUpdate)
        logFormatted(
            "SessionsCounter",
            "LastSessionCountUpdate time = %1, diff with current (ms) = %2, sessionDurationMs = $sessionDurationMs, shouldIncrementSessionsCount = %3",
            lastSessionCountUpdate, diff, diff >= sessionDurationMs
        )

        return diff >= sessionDurationMs
    }

    private fun incrementSessionsCount(currentTimeMillis: Long) {
        log("Do increment sessions count, update user preferences")

        preferences.lastSessionCountUpdate = currentTimeMillis
        preferences.sessionsCount++

        amplitudeUserPropertiesUpdater.updateUserPreferences()
    }
}
