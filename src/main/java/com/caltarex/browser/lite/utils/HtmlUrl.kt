package com.caltarex.browser.lite.utils

import android.net.Uri
import android.util.Patterns
import android.webkit.URLUtil
import com.caltarex.common.utils.URLHelpers

private val urlHelpersImpl = object : URLHelpers {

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
