package com.caltarex.common

import com.caltarex.di.StringProvider

const val ALOHA_SCHEME = "alohabrowser"
const val ALOHA_APPSFLYER_SCHEME_PREFIX = "$ALOHA_SCHEME://"
const val ALOHA_SCHEME_PREFIX = "aloha://"
const val ALOHA_SCHEME_SPEED_DIAL = "speeddial"
const val ALOHA_SCHEME_SET_DEFAULT = "setdefault"
const val ALOHA_SCHEME_REFERRAL_INVITES = "invite"
const val ALOHA_SCHEME_HTTP_WARNING = "httpwarning"
const val ALOHA_SCHEME_BUY_PREMIUM_SUBSCRIPTION = "buysubscription"

const val ABOUT_BLANK = "about:blank"

fun getSchemeUrl(page: String) = "$ALOHA_SCHEME_PREFIX$page"
fun getSpeedDialUrl() = getSchemeUrl(ALOHA_SCHEME_SPEED_DIAL)

/**
 * A title counts as speed dial when it is the scheme URL, the bare page name or the localized
 * speed dial string; null is never speed dial.
 */
fun isSpeedDialTitle(stringProvider: StringProvider, title: String?): Boolean {
    return title != null && (isSpeedDialUrl(title) || title == stringProvider.getString(R.string.speed_dial))
}

fun isSpeedDialUrl(url: String?): Boolean {
    return url != null && (url == getSpeedDialUrl() || getSchemeUrl(url) == getSpeedDialUrl())
}
