/*
 * Tests the app's Room database in two ways. The first builds an in-memory copy, inserts two
 * visits through the history repository and bumps one visit count. It then checks the ordering by
 * creation time and the frequently-visited query with its excluded hosts. The second writes an
 * older on-disk schema at version 3 by hand and opens it through the singleton. The row stored in
 * that old table must survive the upgrade with its URL and creation time.
 */
package com.caltarex.browser.lite.domain.db

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.caltarex.browser.lite.di.provideHistoryRepository
import com.caltarex.history.HistoryEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RoomDataSourceTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aRepeatedVisitCountsAndListsTheSiteAsFrequentlyVisited() {
        val db = Room.inMemoryDatabaseBuilder(context, RoomDataSource::class.java).allowMainThreadQueries().build()
        val history = provideHistoryRepository(db)
        val id = history.insert(HistoryEntity("Example", "https://example.com/", "example.com", 1, createdAt = 1000))
        history.insert(HistoryEntity("Other", "https://other.org/", "other.org", 1, createdAt = 1500))
        // This raises example.com's count from 1 to the 2 that the frequently-visited check
        // expects, using the id that insert returned.
        history.updateVisitCount(2000, id)

        assertEquals(listOf("https://example.com/", "https://other.org/"), history.findAllOrderByCreatedAt(0).map { it.url })
        // The window from 0 to 3000 covers both visits, and other.org is passed as a host to leave
        // out.
        val frequent = history.frequentlyVisited(0, 3000, listOf("other.org"))
        assertEquals(listOf(2), frequent.map { it.visitCount })
        assertEquals(listOf("example.com"), frequent.map { it.hostName })
        assertEquals(0, history.frequentlyVisited(0, 3000, listOf("example.com")).size)
        db.close()
    }

    @Test
    fun anOldDatabaseIsUpgradedKeepingItsHistory() {
        val file = context.getDatabasePath(RoomDataSourceSingleton.DATABASE_NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE histories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT, url TEXT, created_at INTEGER, favicon BLOB)")
            execSQL("INSERT INTO histories (title, url, created_at) VALUES ('Old', 'https://old.example/', 42)")
            // Setting the SQLite user version, which Room reads as the schema version, makes
            // opening the file take Room's upgrade path.
            version = 3
            close()
        }

        // The singleton must be cleared so that get() opens the file just written instead of
        // returning a database opened earlier.
        RoomDataSourceSingleton.onCleared() // an earlier test's database may still be held
        val db = RoomDataSourceSingleton.get()
        // Room refuses queries on the main thread, which the test runs on.
        val rows = Executors.newSingleThreadExecutor().submit(Callable { db.historyDao().findAllOrderByCreatedAt(0) }).get()
        assertEquals(listOf("https://old.example/"), rows.map { it.url })
        assertEquals(42L, rows[0].createdAt)
        db.close()
        // Cleared again so that a later test does not get this closed database from the singleton.
        RoomDataSourceSingleton.onCleared()
    }
}
