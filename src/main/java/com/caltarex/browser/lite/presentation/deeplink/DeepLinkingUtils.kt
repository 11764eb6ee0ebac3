/*
 * Turns deep-link input into a DeepLinkResult, either from an Intent or from a flat string map.
 * The Intent path reads each key through extractIntentParam, which tries the "market_referrer"
 * extra before the data URI's query. The map path expands the URL under "link" with
 * parseQueryParams and lets top-level keys override it. Both entry points return null instead of
 * throwing.
 */
package com.caltarex.browser.lite.presentation.deeplink

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.caltarex.loggers.log
import com.crashlytics.android.Crashlytics

object DeepLinkingUtils {

    fun parseDeepLink(intent: Intent?): DeepLinkResult? {
        return try {
            // The flag is true only for the exact string "1", so a missing key or "true" gives
            // false.
            val ftue = extractIntentParam(intent, "ftue", true) == "1"
            // A "redirect_link" parameter wins; otherwise the whole data URI string is used, and
            // both can be null.
            val allowAlohaBrandingLink = extractIntentParam(intent, "redirect_link") ?: intent?.dataString
            val actionKey = extractIntentParam(intent, "action_key")
            val referral = DeepLinkResult(intent, null, ftue, allowAlohaBrandingLink, null, actionKey)
            log("parseDeepLink result is $referral", "DeepLink")
            referral
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun parseDeepLinkParams(map: Map<String, String>): DeepLinkResult? {
        log("parseDeepLinkParams with map $map")
        return try {
            val deeplinkParams = map["link"]?.let { parseQueryParams(it) } ?: emptyMap()
            val authRedirect = (map["ftue"] ?: deeplinkParams["ftue"]) == "1"
            val redirectLinkParams = map["redirect_link"] ?: deeplinkParams["redirect_link"]
            // af_dp is used only when neither source has a redirect_link.
            val allowAlohaBrandingLink = redirectLinkParams ?: map["af_dp"]
            val actionKey = map["action_key"] ?: deeplinkParams["action_key"]
            val referral = DeepLinkResult(null, null, authRedirect, allowAlohaBrandingLink, null, actionKey)
            log("parseDeepLinkParams result is $referral", "DeepLink")
            referral
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /*
     * Looks the key up in the "market_referrer" extra first and, if nothing is found,
     * falls back to the query parameters of the intent data.
     */
    fun extractIntentParam(intent: Intent?, key: String, checkData: Boolean = true): String? {
        if (intent == null) {
            return null
        }
        var value: String? = null
        try {
            val bundle = intent.extras
            // A non-text extra becomes null through the safe cast, so only the data fallback can
            // supply the value.
            val referrer = bundle?.get("market_referrer") as? CharSequence
            if (referrer != null) {
                val nameValues = referrer.split("&".toRegex())
                val values = nameValues
                        .filter { it.substringBefore("=").trim().equals(key, ignoreCase = true) }
                        .map {
                            // Keeps only the text after the first "=" of an entry whose name
                            // equals the key, compared case-insensitively.
                            var v = it.substringAfter("=", "")
                            // All spaces are removed, not only the ends: "action_key=open tab"
                            // gives "opentab", and only the first matching entry is kept.
                            v = v.replace(" ", "")
                            v.trim()
                        }
                value = values.firstOrNull()
            }
        } catch (e: Exception) {
            try {
                // Reporting has its own try, so a failure in the reporter cannot escape and the
                // data fallback below still runs.
                Crashlytics.logException(e)
            } catch (e1: Exception) {
            }

            e.printStackTrace()
        }

        try {
            // The query is read only when the referrer gave null or an empty string.
            if (intent.data != null && TextUtils.isEmpty(value) && checkData) {
                val data = intent.data
                value = data?.getQueryParameter(key)
            }
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e1: Exception) {
            }

            e.printStackTrace()
        }


        return value
    }

    fun parseQueryParams(link: String): Map<String, String> {
        return try {
            val queryParams = mutableMapOf<String, String>()
            val linkUri = Uri.parse(link)
            // queryParameterNames throws for non-hierarchical URIs such as "mailto:a", and the
            // catch turns that into an empty map.
            for (paramName in linkUri.queryParameterNames) {
                // For a repeated name this stores the first value; a name without a value maps to
                // the empty string.
                queryParams += paramName to (linkUri.getQueryParameter(paramName) ?: "")
            }
            queryParams
        } catch (e: Exception) {
            emptyMap()
        }
    }
}
