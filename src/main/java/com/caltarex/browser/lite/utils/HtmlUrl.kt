/*
 * Supplies the shared URLHelpers used for address checks, and turns typed text into either an
 * address to load or a search query.
 */
package com.caltarex.browser.lite.utils

import android.net.Uri
import android.util.Patterns
import android.webkit.URLUtil
import com.caltarex.common.utils.URLHelpers
import com.caltarex.suggestions.search_engine.SearchEngine
import com.caltarex.suggestions.search_engine.SearchEngineRouter

private val urlHelpersImpl = object : URLHelpers {

    // A null URL is never valid; otherwise either the URLUtil check or the web-address pattern is
    // enough.
    override fun isValid(url: String?): Boolean =
        url != null && (URLUtil.isValidUrl(url) || Patterns.WEB_URL.matcher(url).matches())

    override fun host(url: String): String? = Uri.parse(url).host

    override fun cleanUrl(url: String): String =
        url.replaceFirst(Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://"), "")
            .removePrefix("www.")
            .removeSuffix("/")
}

fun urlHelpers(): URLHelpers = urlHelpersImpl

fun String?.isValidUrl(): Boolean = urlHelpersImpl.isValid(this)

object HtmlUrl {
    private val schemeRegex = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://")

    /**
     * An address keeps its scheme, or gets http:// when it has none; anything else becomes a
     * search with the given engine.
     */
    fun normalize(input: String, searchEngine: SearchEngine, router: SearchEngineRouter): String {
        val text = input.trim()
        return when {
            URLUtil.isValidUrl(text) || schemeRegex.containsMatchIn(text) -> text
            !text.contains(' ') && Patterns.WEB_URL.matcher(text).matches() -> "http://$text"
            else -> router.mutateQueryForSearch(text, searchEngine)
        }
    }
}
