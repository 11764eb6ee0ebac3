package com.caltarex.browser.lite

import com.caltarex.common.managers.update.UpdateManager
import com.squareup.picasso.Picasso

/**
 * The application Robolectric makes for each test (found by its Test prefix). The tests of a run share
 * one class loader, where Picasso keeps the singleton that an earlier test's application registered,
 * and UpdateManager its once-a-process update check; dropped here, as a new process would start without them.
 */
class TestApplication : Application() {
    override fun onCreate() {
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        UpdateManager::class.java.getDeclaredField("updateCheckStarted").apply { isAccessible = true }.setBoolean(null, false)
        super.onCreate()
    }
}
