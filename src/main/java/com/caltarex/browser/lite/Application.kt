package com.caltarex.browser.lite

/**
 * Holds the application context that the DI modules read (UtilsModule, ApplicationModule).
 */
class Application : android.app.Application() {

    companion object {
        lateinit var context: Application
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }
}
