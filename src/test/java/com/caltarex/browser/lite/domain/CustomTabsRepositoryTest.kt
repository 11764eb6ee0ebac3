/*
 * Round-trips one tab through CustomTabsRepository over an in-memory Room database. The tab is
 * saved with a WebView state bundle and restored with its URL and that bundle's contents. It is
 * then deleted by its id, after which restoring yields nothing.
 */
package com.caltarex.browser.lite.domain

import android.os.Bundle
import androidx.room.Room
import com.caltarex.browser.lite.data.tabs.TabEntity
import com.caltarex.browser.lite.di.provideApplicationContextProvider
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.services.UserAgentType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomTabsRepositoryTest {

    @Test
    fun aSavedTabComesBackWithItsWebStateUntilDeleted() {
        // The database lives in memory, so nothing outlives the test. Main-thread queries are
        // allowed because the repository is called directly on the test thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java)
            .allowMainThreadQueries().build()
        val repository = CustomTabsRepository(db.tabs(), provideApplicationContextProvider())
        val state = Bundle().apply { putString("WEBVIEW_CHROMIUM_STATE", "history") }
        repository.save(TabEntity(7, "Example", "https://example.com/", userAgentType = UserAgentType.ANDROID, placementIndex = 2), state)

        // single() fails unless exactly one tab comes back, so a duplicate row would fail here
        // too.
        val restored = repository.restoreTabs().single()
        assertEquals("https://example.com/", restored.url)
        assertEquals("history", restored.webViewState?.getString("WEBVIEW_CHROMIUM_STATE"))

        repository.delete(7)
        assertEquals(0, repository.restoreTabs().size)
        db.close()
    }
}
