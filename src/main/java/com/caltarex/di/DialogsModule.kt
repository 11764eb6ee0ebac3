/*
 * Binds dialog helpers for the injector. DefaultBrowserHelper is bound as a single shared
 * instance, and DefaultBrowserManager is exposed as SpeedDialDefaultBrowser.
 */
package com.caltarex.di

import com.caltarex.common.dialogs.defaultbrowser.DefaultBrowserHelper
import com.caltarex.common.dialogs.defaultbrowser.DefaultBrowserManager
import com.caltarex.common.dialogs.defaultbrowser.SpeedDialDefaultBrowser
import com.ioc.Dependency
import javax.inject.Singleton

interface DialogsModule {
    @Dependency
    @Singleton
    fun defaultBrowserHelper(defaultBrowserHelper: DefaultBrowserHelper): DefaultBrowserHelper

    @Dependency
    fun defaultBrowser(defaultBrowserManager: DefaultBrowserManager): SpeedDialDefaultBrowser
}
