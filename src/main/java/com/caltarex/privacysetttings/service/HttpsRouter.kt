/*
 * Decides, under the HTTPS-everywhere setting, whether a navigated http URL is upgraded to https,
 * replaced by a warning-page URL, or left unchanged. A shared per-URL cache drives the choice:
 * checkIfHttpsAvailable fills it by probing, mutateUrlWithHttpsSettings reads it, and
 * onPageLoadError writes false when an upgraded URL fails to load, so the next rewrite of that URL
 * yields the warning page. Upgrades notify an optional listener, which onCleared drops.
 */
package com.caltarex.privacysetttings.service

import android.util.Log
import androidx.annotation.WorkerThread
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.utils.Connectivity
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.URLHelpers
import com.caltarex.common.utils.isLiteBasedBuild
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.loggers.log
import com.ioc.Cleanable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

@Singleton
class HttpsRouter(
    private val privacySettings: PrivacySettings,
    private val applicationContextProvider: ApplicationContextProvider,
    private val urlHelpers: URLHelpers,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val trustedWebsitesManager: TrustedWebsitesManager,
) : Cleanable {
    /**
     * Keyed by the exact http URL passed in: true after a probe returned a code below 300, false
     * after a failed probe or load, absent while unknown.
     */
    private val httpsAvailability = ConcurrentHashMap<String, Boolean>()
    /**
     * Holds the https forms of URLs upgraded on Lite builds; only the Lite branch adds to it, and
     * onPageLoadError matches against it.
     */
    private val mutatedUrls = ConcurrentSkipListSet<String>()
    private val preCallbackUrls = ConcurrentSkipListSet<String>()
    var httpToHttpsUpgradeListener: HttpToHttpsUpgradeListener? = null

    companion object {
        const val httpWarningOriginalUrlQueryKey = "originalUrl"
        /**
         * The warning URL is this prefix followed by the URL-encoded http address.
         */
        const val httpErrorUrlBody = "aloha://httpwarning/originalUrl="
    }

    fun addToTrustedWebsites(urlToProceed: String) {
        trustedWebsitesManager.addToTrustedWebsites(urlToProceed)
    }

    fun mutateUrlWithHttpsSettings(url: String): String {
        if (urlHelpers.isLocalIpAddress(url)) return url
        if (privacySettings.httpsEverywhereEnabled && url.startsWith("http://")) {
            // Trusted websites stay on http even if a probe result says otherwise.
            if (trustedWebsitesManager.isInTrustedWebsites(url)) {
                return url
            }

            val isLite = buildConfigInfoProvider.versionType.isLiteBasedBuild()

            // On Lite builds, an url already upgraded to https without a check result counts as https unavailable.
            val alreadyMutatedToHttps =
                mutatedUrls.contains(url.replaceFirst("http://", "https://"))
            if (alreadyMutatedToHttps && isLite && httpsAvailability[url] == null) {
                httpsAvailability[url] = false
            }

            val isHttpsAvailable = httpsAvailability[url]
            val httpsUrl = url.replaceFirst("http://", "https://")
            // Lite builds with no result upgrade and record the URL. Other builds upgrade without
            // recording when the result is unknown or true, and a known false yields the warning
            // URL.
            return if (isHttpsAvailable == null && isLite) {
                log("replace to https for Lite: url=$url, isHttpsAvailable=$isHttpsAvailable")
                mutatedUrls.add(httpsUrl)
                httpToHttpsUpgradeListener?.onHttpToHttpsUpgrade()
                httpsUrl
            } else if (isHttpsAvailable == null || isHttpsAvailable) {
                log("replace to https")
                httpToHttpsUpgradeListener?.onHttpToHttpsUpgrade()
                httpsUrl
            } else {
                log("Show error screen")
                buildHttpErrorUrl(url)
            }
        }

        return url
    }

    /**
     * Returns a warning URL only for URLs recorded as Lite upgrades; null tells the caller to
     * handle the error as usual.
     */
    fun onPageLoadError(url: String): String? {
        if (!privacySettings.httpsEverywhereEnabled) return null

        if (mutatedUrls.contains(url)) {
            log("mutatedUrlsSet contains this url, we should switch back to http")
            val httpUrl = url.replaceFirst("https://", "http://")
            httpsAvailability[httpUrl] = false
            return buildHttpErrorUrl(httpUrl)
        }

        return null
    }

    private fun buildHttpErrorUrl(url: String): String {
        // Encoding keeps the original URL's own ? and & characters inside a single value of the
        // warning URL.
        val originalUrl = URLEncoder.encode(url, "UTF-8")
        return "$httpErrorUrlBody${originalUrl}"
    }

    @WorkerThread
    private fun checkIfHttpsAvailableBlocking(url: String) {
        // Blocks the caller while the probe runs on IO, with connect and read timeouts of 500 ms
        // each.
        runBlocking(IO) {
            log("checkIfHttpsAvailableBlocking: url = [$url]")
            withTimeoutOrNull(1_000) {
                var urlConnection: HttpURLConnection? = null
                try {
                    urlConnection = URL(url.replaceFirst("http://", "https://")).openConnection() as HttpURLConnection
                    urlConnection.connectTimeout = 500
                    urlConnection.readTimeout = 500
                    val code = urlConnection.responseCode
                    // A 200 counts as available, while a 301 redirect or a 404 counts as
                    // unavailable, as does any exception.
                    httpsAvailability[url] = code < 300
                } catch (e: Exception) {
                    e.printStackTrace()
                    httpsAvailability[url] = false
                } finally {
                    urlConnection?.disconnect()
                }
            }
            log("result for url = [$url] is ${httpsAvailability[url]}")
        }
    }

    /**
     * Skips the probe for local addresses, when offline, when the setting is off, for non-http
     * URLs, and for URLs that already have a result. It blocks until the worker-thread probe
     * finishes.
     */
    fun checkIfHttpsAvailable(url: String) {
        runBlocking {
            log("checkIfHttpsAvailable: url = [$url]")

            if (urlHelpers.isLocalIpAddress(url)) return@runBlocking

            if (!Connectivity.isConnected(applicationContextProvider.context())) return@runBlocking

            if (!privacySettings.httpsEverywhereEnabled
                || !url.startsWith("http://")
                || httpsAvailability[url] != null
            ) {
                return@runBlocking
            }

            checkIfHttpsAvailableBlocking(url)
        }
    }

    /**
     * Paired with checkPreCallbackWasCalled; recording a URL here only affects that check's
     * logging, never routing.
     */
    fun onPreShouldOverrideUrlLoadingCalledFor(url: String) {
        preCallbackUrls += url
    }

    fun checkPreCallbackWasCalled(url: String) {
        if (url !in preCallbackUrls) {
            Log.e("BROMIUM", "onPreShouldOverrideUrlLoading wasn't called for url=$url")
        }
    }

    /**
     * Drops the listener so that later upgrades notify no one.
     */
    override fun onCleared() {
        httpToHttpsUpgradeListener = null
    }
}

/**
 * Tags every message from this class with the class name.
 */
private fun HttpsRouter.log(message: String) = log(message, "HttpsRouter")
