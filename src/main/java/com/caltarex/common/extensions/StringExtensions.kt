/*
 * String helpers for validation, cleanup, cache-key derivation, length capping, HTML parsing and
 * URL encoding. Each works on its own; createStableKey reads the build configuration's host list,
 * and encode relies on Android URI parsing.
 */
package com.caltarex.common.extensions

import android.net.Uri
import android.os.Build
import android.webkit.URLUtil
import com.caltarex.core.BuildConfig
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * The literal text "null" is rejected along with null and whitespace-only strings.
 */
fun String?.isValidString(): Boolean {
    return this != null && !isBlank() && this != "null"
}

/**
 * The fallback applies to both null and empty receivers, e.g. "".or("x") gives "x"; the result can
 * still be null.
 */
fun String?.or(string: String?): String? {
    return if (this.isNullOrEmpty()) string else this
}

fun String.replaceSpacesWithUnderscores(): String {
    return this.replace(" ", "_")
}

fun String.sanitize(): String {
    // Matches runs of anything except digits, word characters, whitespace, underscores,
    // parentheses, hyphens and the caret, which is literal after the first ^; e.g. "a/b*c" becomes
    // "abc".
    val pattern = "[^\\d^\\w\\s_()-]+".toRegex()
    return replace(pattern, "")
}

fun String?.containsPrefix(prefixes: List<String>): Boolean {
    // An empty prefix list gives false.
    return this != null && prefixes.any {
        this.startsWith(it)
    }
}

fun String?.createStableKey(): String? {
    // Strips both image scheme prefixes so the rest parses as a URI.
    val parsed = Uri.parse(this?.replace("alohaImage:", "")?.replace("alohaRemoteImage:", ""))
    // For hosts in BuildConfig.AlohaHosts the last path segment becomes the key; otherwise the
    // host does, and a missing segment also falls back to the host.
    val host = if (BuildConfig.AlohaHosts.contains(parsed.host)) {
        parsed.pathSegments.lastOrNull()
    } else {
        parsed.host
    } ?: parsed.host
    val hostParts = host?.replace("www.", "")
    return hostParts?.replace(".", "_")
}

fun String.limit(maxLength: Int): String {
    // Strings shorter than maxLength are kept as they are; longer ones are cut to exactly
    // maxLength characters.
    return if (length < maxLength) this else this.substring(0, maxLength)
}

fun String.appendHtmlScheme(): String {
    return URLUtil.guessUrl(this)
}

fun String.isMarketLink(): Boolean {
    return this.startsWith("intent://")
            || this.startsWith("market://")
            || this.startsWith("https://play.google.com")
}

fun String.fromHtmlToSpanned(): android.text.Spanned {
    // FROM_HTML_MODE_LEGACY on API 24 and above keeps the same parsing as the one-argument call on
    // older versions.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        android.text.Html.fromHtml(this, android.text.Html.FROM_HTML_MODE_LEGACY)
    } else {
        android.text.Html.fromHtml(this)
    }
}

fun String.encode(): String {
    return try {
        // Only http and https URLs get query-only encoding; any other text is fully form-encoded
        // with + turned into %20.
        if (URLUtil.isHttpUrl(this) || URLUtil.isHttpsUrl(this)) {
            try {
                val uri = Uri.parse(this)
                if (uri.query != null) {
                    val encodedQuery = URLEncoder.encode(uri.query, "UTF-8")
                    this.replace(uri.query!!, encodedQuery)
                } else {
                    uri.toString()
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                URLEncoder.encode(this, "UTF-8").replace("\\+".toRegex(), "%20")
            }
        } else {
            try {
                URLEncoder.encode(this, "UTF-8").replace("\\+".toRegex(), "%20")
            } catch (ignore: UnsupportedEncodingException) {
                this
            }
        }
    } catch (e: UnsupportedEncodingException) {
        //ignore
        this
    }
}
