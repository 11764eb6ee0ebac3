package com.caltarex.common.settings

import com.caltarex.common.settings.incognito.IncognitoSettings

interface PrivacySettings : IncognitoSettings {

    enum class LockArea {
        APPLICATION, DOWNLOADS, PRIVATE_TABS
    }

    var disableHttpRequests: Boolean
    var httpsEverywhereEnabled: Boolean
    val isDoNotTrackEnabled: Boolean
    /**
     * Returns an Int, not a LockArea value.
     */
    fun lockArea(): Int
    fun needEnterPasswordAfterTimeout(sessionTime: Int): Boolean
    fun canEnterPassword(): Boolean
    fun setRetryEnterPasswordAttempts()
    fun decrementAttempts()
    fun hideFromRecentApps(): Boolean
    fun secureDownloads(): Boolean
    fun securePrivateTabs(): Boolean
    fun secureApplication(): Boolean
    val isUsePasscode: Boolean
    var isFingerprintEnabled: Boolean
    val retryEnterPasswordAttempts: Int
    fun saveSecureViewParams()
    fun restoreSecureViewParams()
    fun updateLastTimeRetry()
    fun updateLastTimePasswordEnter()
    val retryEnterPasswordRemainTime: Long
    var isScreenshotsMakingAllowed: Boolean

    /**
     * Typed check against the LockArea enum.
     */
    fun isAreaLockEnabled(area: LockArea): Boolean

    companion object {
        /**
         * One minute, in milliseconds.
         */
        const val RETRY_ENTER_PASSWORD_DELAY = 1000 * 60
        /**
         * Thirty seconds, in milliseconds.
         */
        const val SESSION_TIME = 30000
    }
}
