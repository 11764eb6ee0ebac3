/*
 * Three stateless helpers a tab uses before loading. normalizeUrl trims the address. prepareForUrl
 * builds the Android user agent from the browser version and version name and writes it into the
 * WebSettings. additionalHeaders asks for a Do Not Track header when the privacy setting is on.
 */
package com.caltarex.browser.lite.domain.webview

import android.webkit.WebSettings
import com.caltarex.browser.lite.services.UserAgentType
import com.caltarex.common.BrowserVersionProvider
import com.caltarex.common.android
import com.caltarex.common.settings.PrivacySettings

/**
 * Prepares a tab's requests: the URL to load, the user agent of its settings and the headers sent
 * with it.
 */
class RequestPrepareManager(
    private val browserVersionProvider: BrowserVersionProvider,
    private val privacySettings: PrivacySettings
) {

    fun normalizeUrl(url: String, agentType: UserAgentType): String = url.trim()

    fun prepareForUrl(settings: WebSettings, agentType: UserAgentType, url: String) {
        val userAgent = when (agentType) {
            UserAgentType.ANDROID -> android(browserVersionProvider.getVersion(), browserVersionProvider.getVersionName())
        }
        // The setter runs only when the string differs, so a repeat call for the same agent leaves
        // the settings untouched.
        if (settings.userAgentString != userAgent) {
            settings.userAgentString = userAgent
        }
    }

    /**
     * Returns DNT mapped to 1 while Do Not Track is on; otherwise it returns an empty map, so the
     * load adds no headers.
     */
    fun additionalHeaders(url: String): Map<String, String> =
        if (privacySettings.isDoNotTrackEnabled) mapOf("DNT" to "1") else emptyMap()
}
