package com.caltarex.bookmarks.importer

import android.net.Uri
import android.os.Looper
import androidx.room.Room
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.BookmarksViewModel
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.provideBookmarksExportPathProvider
import com.caltarex.browser.lite.di.provideDethoBookmarksRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookmarksImportExportTest {
    private fun database() =
        Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()

    private fun viewModel(db: RoomDataSource) = BookmarksViewModel(provideDethoBookmarksRepository(db),
        provideBookmarksExportPathProvider(context()), AlohaStringProviderSingleton.get(), CrashlyticsLoggerSingleton.get(), context())

    @Test
    fun exportedBookmarksImportBackIntoTheirFolderWithTheirDates() = runBlocking {
        val source = database()
        val bookmarks = provideDethoBookmarksRepository(source)
        val folderId = bookmarks.save(BookmarkEntity("Work", "Work", null, 1000, true, placementIndex = 1))
        bookmarks.save(BookmarkEntity("Docs", "https://docs.example/", "https://docs.example/", 1500000000000, parent = folderId, placementIndex = 1))
        bookmarks.save(BookmarkEntity("News", "https://news.example/", "https://news.example/", 1600000000000, placementIndex = 2))
        val exporter = viewModel(source)
        val exports = exporter.exportFinishedObservable.test()
        exporter.exportBookmarks().join()
        shadowOf(Looper.getMainLooper()).idle()
        val (result, folder) = exports.values().single()
        assertEquals(BookmarksWriter.ExportResult.SUCCESS, result)

        val target = database()
        viewModel(target).importBookmarksFromFile(Uri.fromFile(folder.listFiles()!!.single())).join()
        val imported = provideDethoBookmarksRepository(target)
        val work = imported.findTopLevelFolderByName("Work")!!
        assertEquals(1500000000000, imported.findBookmarkByUrlAndParent("https://docs.example/", work.id)!!.createdAt)
        assertEquals(1600000000000, imported.findTopLevelBookmarkByUrl("https://news.example/")!!.createdAt)
        assertEquals(3L, imported.findTop30OrderByPlacementindexDescOffset(0).size.toLong())
    }

    @Test
    fun aFileThatIsNoBookmarksFileGivesTheUnknownError() = runBlocking {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "notes.txt").apply { writeText("Just some notes") }
        val viewModel = viewModel(database())
        val toasts = viewModel.showToastObservable.test()
        viewModel.importBookmarksFromFile(Uri.fromFile(file)).join()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Unknown error"), toasts.values())
    }
}
