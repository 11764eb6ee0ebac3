/*
 * Sends exceptions, non-fatal errors and log messages to Crashlytics, but only while the crash
 * reporting preference is on. Fabric is started lazily: instantiate or any logging call runs
 * initCrashReporting, which starts it when the companion flag says it has not been started yet.
 * That flag lives in the companion object, so it is shared by every instance. Each logging call
 * catches and prints its own exceptions, so a reporting failure never reaches the caller.
 */
package com.caltarex.common.loggers

import android.util.Log
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.loggers.RemoteLogger
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import javax.inject.Singleton

@Singleton
class CrashlyticsLogger(
    private val applicationContextProvider: LocalizedApplicationContextProvider,
    private val preferences: AlohaBrowserPreferences
) : RemoteLogger {

    override fun instantiate() {
        initCrashReporting()
    }

    /**
     * Fabric is started only if it has not been yet and crash reporting is allowed; with the
     * preference off nothing is started.
     */
    private fun initCrashReporting(): Boolean {
        if (!fabricEnabled && preferences.isCrashReportingEnabled) {
            Fabric.with(applicationContextProvider.context(), Crashlytics())
            // The flag is set only after Fabric.with returns, so if starting throws, the next call
            // tries again.
            fabricEnabled = true
        }
        return true
    }

    override fun log(e: Throwable) {
        if (!preferences.isCrashReportingEnabled) {
            return
        }
        try {
            if (initCrashReporting()) {
                Crashlytics.logException(e)
            } else {
                Log.e("CrashLoggerService", e.message, e)
                e.printStackTrace()
            }
        } catch (ee: Exception) {
            ee.printStackTrace()
        }
    }

    override fun nonFatalCrash(message: String) {
        if (!preferences.isCrashReportingEnabled) {
            return
        }
        try {
            if (initCrashReporting()) {
                // The message is wrapped in a new Throwable so Crashlytics records it as a
                // non-fatal exception whose stack trace points here.
                Crashlytics.logException(Throwable(message))
            } else {
                Throwable(message).printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun nonFatalCrash(throwable: Throwable) {
        if (!preferences.isCrashReportingEnabled) {
            return
        }
        try {
            if (initCrashReporting()) {
                Crashlytics.logException(throwable)
            } else {
                throwable.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun log(message: String) {
        if (!preferences.isCrashReportingEnabled) {
            return
        }
        try {
            if (initCrashReporting()) {
                // The text is added to the Crashlytics log kept with later reports rather than
                // sent as an exception of its own.
                Crashlytics.log(message)
            } else {
                Log.w("CrashLoggerService", message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun log(message: String, vararg values: Pair<String, String>) {
        if (!preferences.isCrashReportingEnabled) {
            return
        }
        try {
            if (initCrashReporting()) {
                Crashlytics.log(message)
            } else {
                Log.w("CrashLoggerService", message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    companion object {
        /**
         * Volatile makes a value written on one thread visible to others.
         */
        @Volatile
        var fabricEnabled = false
    }
}
