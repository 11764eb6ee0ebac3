/*
 * Drives a CookieManager. It turns cookies on at creation and follows incognito changes. On
 * Bromium-based builds it also switches the store's mode and restores each mode's cookies on first
 * use. Mode switches and clears run on the BG dispatcher through GlobalScope, so the restored
 * flags are written from background coroutines.
 */
package com.caltarex.common.browser.cookies

import android.os.Handler
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeListener
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.common.utils.BG
import com.caltarex.common.utils.isBromiumBasedBuild
import com.caltarex.di.BuildConfigInfoProvider
import javax.inject.Singleton
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Singleton
class CookieManagerWorker(
        private val cookieManager: CookieManager,
        private val privacySettings: PrivacySettings,
        private val modeCodes: CookieManagerModeCodes,
        private val configInfoProvider: BuildConfigInfoProvider,
        incognitoModeSettings: IncognitoModeSettings) : IncognitoModeListener {

    companion object {
        const val MESSAGE_PERSIST_COOKIES = 1
        const val MESSAGE_PERSIST_COOKIES_DELAY = 5000L
    }

    private var normalRestored = false
    private var privateRestored = false

    /**
     * Only the persist message does work, and it is pushed to the background. Returning true marks
     * every message as handled.
     */
    private val handler = Handler(Handler.Callback {
        if (it.what == MESSAGE_PERSIST_COOKIES) {
            GlobalScope.launch(BG) {
                cookieManager.persistCookies()
            }
        }
        true
    })

    init {
        acceptCookies()
        incognitoModeSettings.addIncognitoModeListener(this, this)
    }

    private fun acceptCookies() {
        cookieManager.acceptCookie(true)
        cookieManager.acceptFileSchemeCookies(true)
    }

    fun addCookie(url: String, forIncognito: Boolean) {
        cookieManager.addCookie(url, forIncognito)
    }

    fun modeCodeFor(isIncognito: Boolean) = if (isIncognito) modeCodes.privateModeCode else modeCodes.normalModeCode

    /**
     * Each mode keeps its own flag, so going back to a mode that was already restored does not
     * reload it.
     */
    private fun restoreCookiesFor(isIncognito: Boolean) {
        if (isIncognito && !privateRestored) {
            cookieManager.restoreCookies()
            privateRestored = true
        }
        if (!isIncognito && !normalRestored) {
            cookieManager.restoreCookies()
            normalRestored = true
        }
    }

    fun clearCookies() {
        clearCookies(false)
    }

    private fun applyCookieMode(isIncognito: Boolean) {
        // Builds that are not Bromium-based skip the mode switch and restore cookies on every
        // call, ignoring the flags.
        if (!configInfoProvider.getVersionType().isBromiumBasedBuild()) {
            cookieManager.restoreCookies()
            return
        }
        GlobalScope.launch(BG) {
            // The mode is set only when it differs. For example, going incognito while mode 0 is
            // active compares 0 with 1 and switches.
            if (cookieManager.getCookieMode() != modeCodeFor(isIncognito)) {
                cookieManager.setCookieMode(isIncognito)
            }
            restoreCookiesFor(isIncognito)
        }
    }

    fun getCookieForUrl(url: String): String? {
        var cookie = null as String?
        try {
            cookie = cookieManager.getCookie(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return cookie
    }

    override fun onIncognitoModeChanged(isInIncognitoMode: Boolean) {
        applyCookieMode(isInIncognitoMode)
    }

    fun onPageLoaded() {
        // Removing the pending message first debounces the persist: loads at 0 s and 3 s give a
        // single persist at 8 s.
        handler.removeMessages(MESSAGE_PERSIST_COOKIES)
        handler.sendEmptyMessageDelayed(MESSAGE_PERSIST_COOKIES, MESSAGE_PERSIST_COOKIES_DELAY)
    }

    fun update() {
        applyCookieMode(privacySettings.isIncognito())
    }

    /**
     * With onlyPrivate, only private cookies are removed; otherwise all of them are. Both run in
     * the background, so this returns before the removal ends.
     */
    fun clearCookies(onlyPrivate: Boolean) {
        if (onlyPrivate) {
            GlobalScope.launch(BG) {
                cookieManager.removePrivateCookies()

            }
        } else {
            GlobalScope.launch(BG) {
                cookieManager.removeAllCookies()
            }
        }
    }
}
