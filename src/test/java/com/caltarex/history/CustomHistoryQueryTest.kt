/*
 * Records visits through CustomHistoryQuery into an in-memory Room database and reads the stored
 * rows back. It checks that a repeat visit to one URL leaves a single row whose count is 2, that
 * the speed dial address is not stored, and that each row keeps its host name.
 */
package com.caltarex.history

import androidx.room.Room
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.common.getSpeedDialUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomHistoryQueryTest {
    @Test
    fun aPageVisitedAgainMovesUpAsOneRowCountingBothVisits() {
        // Room refuses queries on the main thread unless allowMainThreadQueries is set, and here
        // the DAO runs on the test thread.
        val repository = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build().historyDao()
        val visits = CustomHistoryQuery(repository)
        visits.addHistory("Docs", "https://docs.example/a", 1000, false)
        visits.addHistory("News", "https://news.example/", 2000, false)
        visits.addHistory("Speed dial", getSpeedDialUrl(), 2500, false)
        visits.addHistory("Docs", "https://docs.example/a", 3000, false)

        // The expected order puts the docs page, last visited at 3000, ahead of the news page from
        // 2000, even though the docs page was added first.
        val rows = repository.findAllOrderByCreatedAt(0)
        assertEquals(listOf("https://docs.example/a" to 2, "https://news.example/" to 1), rows.map { it.url to it.visitCount })
        assertEquals(listOf("docs.example", "news.example"), rows.map { it.hostName })
    }
}
