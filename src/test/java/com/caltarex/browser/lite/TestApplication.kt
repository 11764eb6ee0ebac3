package com.caltarex.browser.lite

import com.squareup.picasso.Picasso

/**
 * The application Robolectric makes for each test (found by its Test prefix). The tests of a run share
 * one class loader, where Picasso keeps the singleton that an earlier test's application registered;
 * dropped here, as a new process would start without it.
 */
class TestApplication : Application() {
    override fun onCreate() {
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
