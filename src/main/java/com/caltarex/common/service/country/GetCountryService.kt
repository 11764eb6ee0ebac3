/*
 * Fills CountrySettings with a country name and code, first from the SIM's ISO code and otherwise
 * from the remote country service, then has the user-properties updater refresh. fetchCountry does
 * nothing when settings already hold a name and a valid ISO code; otherwise it submits a loop to
 * the thread pool. That loop calls tryFetchCountryByIp until a name is stored, an attempt returns
 * true, or stopFetchCountry is set. An attempt returns true to mean stop and false to mean try
 * again, and most failures sleep retryDelay seconds first so the loop does not spin.
 */
package com.caltarex.common.service.country

import com.caltarex.common.CountrySettings
import com.caltarex.common.config.CountrySimIso
import com.caltarex.common.utils.LocaleUtils
import com.caltarex.common.utils.NetworkUtils
import com.caltarex.common.utils.measureEnd
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.loggers.AmplitudeUserPropertiesUpdater
import com.caltarex.loggers.RemoteLogger
import com.caltarex.loggers.implmentation.ApiErrorEventLogger
import com.caltarex.loggers.log
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GetCountryService @Inject constructor(
    private val threadPool: ExecutorService,
    private val countryService: CountryService,
    private val apiErrorEventLogger: ApiErrorEventLogger,
    private val amplitudeUserPropertiesUpdater: AmplitudeUserPropertiesUpdater,
    private val remoteLogger: RemoteLogger,
    private val contextProvider: LocalizedApplicationContextProvider,
    val countrySettings: CountrySettings,
) {
    /**
     * Seconds to wait after a failed attempt before the caller may retry.
     */
    private val retryDelay = 5
    /**
     * Volatile so a write from another thread is seen by the pool loop, which checks it on every
     * pass.
     */
    @Volatile
    var stopFetchCountry = false

    fun fetchCountry() {
        if (stopFetchCountry) {
            return
        }
        val isCountryDefined =
            !countrySettings.name.isNullOrEmpty() && LocaleUtils.isValidIsoCountry(countrySettings.code)
        if (isCountryDefined) {
            return
        }
        threadPool.submit(Runnable {
            while (countrySettings.name.isNullOrEmpty() && !stopFetchCountry) {
                if (tryFetchCountryByIp(false)) {
                    break
                }
            }
        })
    }

    /**
     * With retryOnlyOnce, a missing response or empty fields return true without sleeping and no
     * connectivity returns false at once; exceptions sleep and return false either way.
     */
    fun tryFetchCountryByIp(retryOnlyOnce: Boolean): Boolean {
        val startNano = System.nanoTime()
        log("GetCountryService.tryFetchCountryByIp(retryOnlyOnce: $retryOnlyOnce)")
        try {
            val simIso = CountrySimIso.getCurrentSimCountryIso(contextProvider.context())
            log("simIso $simIso")
            if (!simIso.isNullOrEmpty()) {
                // A Locale built from the country code alone gives its English name, e.g. FR gives
                // France; the code is stored as the SIM reported it.
                val locale = Locale("", simIso)
                countrySettings.name = locale.getDisplayCountry(Locale.US)
                countrySettings.code = simIso
                log("save country settings: name = ${countrySettings.name}, code = ${countrySettings.code}")
                amplitudeUserPropertiesUpdater.updateUserPreferences()
                return true
            }
            // A looping call goes ahead offline; the request then fails and is handled by the
            // catch, which sleeps before returning false.
            if (!NetworkUtils.isConnected(contextProvider.context()) && retryOnlyOnce) {
                return false
            }
            // execute() blocks the calling thread; body() is null for an unsuccessful HTTP
            // response.
            val countryResponse: CountryResponse? = countryService.get().execute().body()
            if (countryResponse == null) {
                log("Cannot get response from country service")
                if (retryOnlyOnce) {
                    return true
                }
                Thread.yield()
                try {
                    TimeUnit.SECONDS.sleep(retryDelay.toLong())
                } catch (ignored: InterruptedException) {
                    return true
                }
                remoteLogger.log(GetCountryException("Cant get country"))
                return false
            }
            log("request name: ${countryResponse.name} - code: ${countryResponse.code}")
            // Reading either field throws if the JSON omitted it, since the properties are
            // lateinit; the catch below handles that.
            if (countryResponse.code.isNotEmpty() && countryResponse.name.isNotEmpty()) {
                countrySettings.name = countryResponse.name
                countrySettings.code = countryResponse.code
                amplitudeUserPropertiesUpdater.updateUserPreferences()
                return true
            } else if (!retryOnlyOnce) {
                Thread.yield()
                try {
                    TimeUnit.SECONDS.sleep(retryDelay.toLong())
                } catch (ignored: InterruptedException) {
                    return true
                }
                return false
            }
            // One-shot call with empty fields: stop without storing anything.
            return true
        } catch (e: Exception) {
            log("Exception")
            // Unknown-host errors skip the API error event but still reach the remote logger.
            if (e !is UnknownHostException) {
                apiErrorEventLogger.sendApiErrorEvent(
                    "GetCountryService",
                    e.message
                )
            }
            remoteLogger.log(GetCountryException(e.message, e))
            Thread.yield()
            try {
                TimeUnit.SECONDS.sleep(retryDelay.toLong())
            } catch (ignored: InterruptedException) {
                return true
            }
            return false
        } finally {
            measureEnd("     FetchCountryByIp", startNano)
        }
    }

    /**
     * Tags every message from this class with LOG_TAG.
     */
    private fun log(message: String) {
        log(message, LOG_TAG)
    }

    companion object {
        const val LOG_TAG = "COUNTRY"
    }
}
