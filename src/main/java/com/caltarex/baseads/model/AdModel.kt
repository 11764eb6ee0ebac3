/*
 * List item model for an ad that tracks whether it is loaded and when, so callers can tell if it
 * has expired.
 */
package com.caltarex.baseads.model

import com.caltarex.rendererrecyclerview.ItemModel
import java.util.concurrent.TimeUnit

abstract class AdModel: ItemModel {

    var loadAdSuccessCallback: (() -> Unit)? = null
    var loadAdErrorCallback: (() -> Unit)? = null

    private var loaded = false

    private var loadTimeMillis: Long = 0L

    abstract fun loadAd(
        callback: (() -> Unit),
        errorCallback: (() -> Unit)? = null
    )

    abstract fun getExpiryInMinutes(): Long

    fun isLoaded() = loaded

    open fun destroy() {}

    /**
     * Expiry below one minute disables expiry; otherwise, for example with 5 minutes, the ad
     * expires once more than 300000 ms have passed since setLoaded(true).
     */
    fun isExpired(): Boolean {
        val expiryInMinutes = getExpiryInMinutes()
        return when {
            expiryInMinutes < 1 -> false
            System.currentTimeMillis() - loadTimeMillis > TimeUnit.MINUTES.toMillis(expiryInMinutes) -> true
            else -> false
        }
    }

    open fun makeOutdated(clearCachedAds: Boolean = true) {
        setLoaded(false)
        loadTimeMillis = 0L
    }

    /**
     * Only a true value stamps the load time, so setLoaded(false) keeps the old timestamp.
     */
    fun setLoaded(value: Boolean) {
        loaded = value
        if (value) {
            loadTimeMillis = System.currentTimeMillis()
        }
    }
}
