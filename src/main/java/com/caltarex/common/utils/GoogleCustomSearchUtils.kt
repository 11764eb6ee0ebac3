/*
 * Recognizes Google Custom Search URLs by their https host prefix and extracts the search text
 * from their q parameter, returning null when parsing throws.
 */
package com.caltarex.common.utils

import android.net.Uri

const val googleCustomSearchEngineHost = "cse.google.com"

fun isGoogleCseUrl(url: String): Boolean {
    return url.startsWith("https://$googleCustomSearchEngineHost")
}

fun extractQueryFromGoogleCseUrl(googleCseUrl: String): String? {
    return try {
        Uri.parse(googleCseUrl).getQueryParameter("q")
    } catch (t: Throwable) {
        null
    }
}
