package com.caltarex.browser.lite.bromium.implementations.cookie

import com.caltarex.browser.lite.domain.CookieRepository
import com.caltarex.common.browser.cookies.CookieManager
import com.caltarex.common.browser.cookies.CookieManagerModeCodes
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.utils.IO
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * The WebView's cookie jar kept per mode: on a mode switch the jar of the mode left is written to
 * the `cookies` table (one row per URL, the value as the WebView returns it) and the jar is emptied;
 * restoring sets the stored cookies of the current mode back into the WebView.
 */
class AlohaCookieManager(
    private val cookieManager: android.webkit.CookieManager,
    private val cookieRepository: CookieRepository,
    privacySettings: PrivacySettings
) : CookieManager {

    private var isPrivateMode = privacySettings.isIncognito()

    /**
     * URLs whose cookies are persisted, per mode (false normal, true private).
     */
    private val urls = mapOf(false to newUrlSet(), true to newUrlSet())

    private fun newUrlSet(): MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    override fun acceptCookie(acceptCookie: Boolean) {
        cookieManager.setAcceptCookie(acceptCookie)
    }

    override fun acceptFileSchemeCookies(acceptFileSchemeCookies: Boolean) {
        @Suppress("DEPRECATION")
        android.webkit.CookieManager.setAcceptFileSchemeCookies(acceptFileSchemeCookies)
    }

    override fun addCookie(url: String, forIncognito: Boolean) {
        urls.getValue(forIncognito).add(url)
    }

    override fun getCookie(url: String): String? = cookieManager.getCookie(url)

    override fun getCookieMode(): Int =
        if (isPrivateMode) CookieManagerModeCodes.privateMode else CookieManagerModeCodes.normalMode

    override fun setCookieMode(incognito: Boolean) {
        if (incognito == isPrivateMode) {
            return
        }
        persistCookies()
        cookieManager.removeAllCookies(null)
        isPrivateMode = incognito
    }

    override fun persistCookies() {
        val cookies = urls.getValue(isPrivateMode).mapNotNull { url ->
            cookieManager.getCookie(url)?.let { CookieEntity(url, it, isPrivateMode) }
        }
        cookieRepository.insertAll(cookies)
        cookieManager.flush()
    }

    /**
     * The stored cookies are read off the main thread, which may be the caller's.
     */
    override fun restoreCookies() {
        val mode = isPrivateMode
        GlobalScope.launch(IO) {
            cookieRepository.getCookies(mode).forEach { cookie ->
                urls.getValue(mode).add(cookie.name)
                cookie.value?.split("; ")?.forEach { cookieManager.setCookie(cookie.name, it) }
            }
            cookieManager.flush()
        }
    }

    override fun removeAllCookies() {
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
        cookieRepository.deleteAll()
        urls.values.forEach { it.clear() }
    }

    override fun removePrivateCookies() {
        cookieRepository.deleteByPrivacy(true)
        urls.getValue(true).clear()
        if (isPrivateMode) {
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        }
    }
}
