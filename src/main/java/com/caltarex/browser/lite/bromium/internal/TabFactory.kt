/*
 * Defines how tabs are produced: fresh live tabs, frozen tabs rebuilt from saved title, URL, web
 * state and screenshot, and an internal tab. The companion keeps one injected AlohaTabFactory in a
 * static field. initializeContext stores a Context on that shared instance, and
 * getFactoryAsTabFactory returns the same instance as this interface.
 */
package com.caltarex.browser.lite.bromium.internal

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.bromium.implementations.InternalAlohaTab
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.caltarex.browser.lite.services.UserAgentType
import com.ioc.Ioc
import javax.inject.Inject

interface TabFactory {

    fun clearCache() {
        // Creates a throwaway tab at placement 0 only to clear the cache with disk files included,
        // so every call also draws a new id from TabsManager.nextInt.
        getNewTab(placementIndex = 0).clearCache(includeDiskFiles = true)
    }

    /**
     * The id default is read again on each call; placementIndex has no default, so every caller
     * must pass it.
     */
    fun getNewTab(
        id: Int = TabsManager.nextInt,
        isPrivate: Boolean = false,
        isCanvas: Boolean = false,
        placementIndex: Int,
    ): AlohaTab

    fun frozenTab(
        id: Int,
        isPrivate: Boolean,
        title: String,
        url: String,
        webState: Bundle,
        screenshot: ByteArray?,
        themeColor: Int,
        userAgentType: UserAgentType,
        placementIndex: Int,
    ): AlohaTab

    fun initializeInternal(isPrivate: Boolean) : InternalAlohaTab

    companion object {

        /**
         * The static field keeps a factory that holds a Context, which lint reports as a leak.
         */
        @SuppressLint("StaticFieldLeak")
        @Inject
        lateinit var factory: AlohaTabFactory

        /**
         * Injection runs once, when the companion is first used; if it never fills the field,
         * reading factory throws UninitializedPropertyAccessException.
         */
        init {
            Ioc.inject(this)
        }

        fun initializeContext(context: Context) {
            factory.context = context
        }

        fun getFactoryAsTabFactory(): TabFactory {
            return factory
        }
    }
}
