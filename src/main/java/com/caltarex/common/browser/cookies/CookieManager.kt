/*
 * Abstracts a cookie store with normal and incognito modes, persistence and restore. addCookie has
 * an empty default body, so implementers may leave it out.
 */
package com.caltarex.common.browser.cookies

interface CookieManager {
    fun acceptCookie(acceptCookie: Boolean)
    fun acceptFileSchemeCookies(acceptFileSchemeCookies: Boolean)
    fun addCookie(url: String, forIncognito: Boolean) {}
    fun getCookie(url: String): String?
    fun getCookieMode(): Int
    fun persistCookies()
    fun removeAllCookies()
    fun removePrivateCookies()
    fun restoreCookies()
    fun setCookieMode(incognito: Boolean)
}
