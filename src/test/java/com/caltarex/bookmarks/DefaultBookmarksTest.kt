/*
 * Fetches the default bookmarks from the local API server through the shared Retrofit and the
 * bookmarks service, passing the build's version type, the country de and a version string. It
 * maps them to entities, dropping those that map to null, and saves them in an in-memory database.
 * It then checks that the top level holds exactly the two expected addresses and that one of them
 * carries its German title.
 */
package com.caltarex.bookmarks

import androidx.room.Room
import com.caltarex.browser.lite.di.ServiceModule
import com.caltarex.browser.lite.di.provideBuildConfigInfoProvider
import com.caltarex.browser.lite.di.provideDethoBookmarksRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.stubs.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.RetrofitSingleton

@RunWith(RobolectricTestRunner::class)
class DefaultBookmarksTest {
    companion object {
        private val server = ApiServer()

        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    @Test
    fun theDefaultBookmarksOfTheCountryAreSavedAtTheRoot() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()
        val repository = provideDethoBookmarksRepository(db)

        val bookmarks = ServiceModule.bookmarksService(RetrofitSingleton.get())
            .get(provideBuildConfigInfoProvider().getVersionType().type, "de", "1.3.3.0")
        repository.save(bookmarks.mapNotNull { it.toBookmarkEntity() })

        // Offset 0 reads the first page of bookmarks that have no parent, which is enough to hold
        // the two expected ones.
        val saved = repository.findTop30ByParentIsNullOrderByPlacementindexDescOffset(0)
        // Comparing as sets makes the placement order irrelevant.
        assertEquals(setOf("https://help.browser.example/", "https://news.example/de"), saved.map { it.url }.toSet())
        assertEquals("Lokale Nachrichten", repository.findTopLevelBookmarkByUrl("https://news.example/de")!!.title)
        db.close()
    }
}
