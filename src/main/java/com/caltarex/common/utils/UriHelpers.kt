/*
 * Pulls an authority or a file name out of a URL string, falling back to the input or to null.
 */
package com.caltarex.common.utils

import android.net.Uri
import android.text.TextUtils
import java.net.URI
import java.net.URISyntaxException

fun getAuthority(url: String?): String? {
    if (TextUtils.isEmpty(url)) {
        return null
    }

    try {
        val authority = URI(url).authority
        return if (!TextUtils.isEmpty(authority)) {
            authority
        } else {
            url
        }
    } catch (e: URISyntaxException) {
        return url
    }
}

fun getNameFromUrl(url: String): String? {
    try {
        val uri = Uri.parse(url)
        // The filename query parameter wins over the last path segment; null if neither exists.
        var name = uri.getQueryParameter("filename")
        if (name == null) {
            name = uri.lastPathSegment
        }

        return name
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return null
}
