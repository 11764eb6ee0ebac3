/*
 * Runs CookieManagerWorker over an in-memory Room database and the platform CookieManager. It
 * checks that stored cookies reach the engine and that clearing empties both the store and the
 * engine. The settings object is a dynamic proxy that implements both PrivacySettings and
 * IncognitoModeSettings, answers false for isIncognito and null for everything else, and is passed
 * in both roles. The results of update and clearCookies are polled for before asserting.
 */
package com.caltarex.common.browser.cookies

import androidx.room.Room
import com.caltarex.browser.lite.bromium.implementations.cookie.AlohaCookieManager
import com.caltarex.browser.lite.bromium.implementations.cookie.CookieEntity
import com.caltarex.browser.lite.di.CookieManagerModeCodesImpl
import com.caltarex.browser.lite.di.cookiesRepository
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CookieManagerWorkerTest {

    @Test
    fun storedCookiesAreRestoredAndClearingRemovesThemFromStoreAndEngine() {
        // allowMainThreadQueries lets the repository be read and written from the test thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()
        val repository = cookiesRepository(db)
        // One normal and one private row are stored, so the later emptiness check covers both
        // kinds.
        repository.insertAll(listOf(CookieEntity("https://example.com/", "a=1; b=2", false), CookieEntity("https://private.example/", "p=1", true)))
        // Not in incognito mode; the settings are only read, and listeners only registered.
        val settings = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PrivacySettings::class.java, IncognitoModeSettings::class.java)) { _, method, _ ->
            if (method.name == "isIncognito") false else null
        }
        val engine = android.webkit.CookieManager.getInstance()
        val worker = CookieManagerWorker(AlohaCookieManager(engine, repository, settings as PrivacySettings), settings,
            CookieManagerModeCodesImpl(), provideBuildConfigInfoProvider(), settings as IncognitoModeSettings)

        worker.update()
        // Polls up to 200 times, 10 ms apart, which is about two seconds, for the restored cookie.
        // A timeout simply falls through to the assertion.
        repeat(200) { if (worker.getCookieForUrl("https://example.com/") == null) Thread.sleep(10) }
        assertEquals("a=1; b=2", worker.getCookieForUrl("https://example.com/"))

        worker.clearCookies()
        // Waits for the private rows, then checks that both the normal and the private rows are
        // gone and that the engine no longer returns the cookie.
        repeat(200) { if (repository.getCookies(true).isNotEmpty()) Thread.sleep(10) }
        assertEquals(0, repository.getCookies(false).size + repository.getCookies(true).size)
        assertNull(worker.getCookieForUrl("https://example.com/"))
        db.close()
    }
}
