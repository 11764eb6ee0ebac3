package com.caltarex.bookmarks.folderpicker

import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.R
import com.caltarex.browser.lite.di.provideDethoBookmarksRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton
import com.caltarex.folderpicker.FolderChooserDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewBookmarkFolderPickerDialogTest {
    @Test
    fun aBookmarkPickedIntoAFolderIsMovedThereOnTop() {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()
        val repository = provideDethoBookmarksRepository(db)
        val folderId = repository.save(BookmarkEntity("Work", "Work", null, 1, true, placementIndex = 1))
        repository.save(BookmarkEntity("Old", "https://old.example/", parent = folderId, placementIndex = 4))
        val docs = BookmarkEntity("Docs", "https://docs.example/", placementIndex = 2).apply { id = repository.save(this) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val moved = mutableListOf<BookmarkEntity>()

        NewBookmarkFolderPickerDialog.showNewBookmarkFolderPickerDialog(activity, repository, docs, AlohaStringProviderSingleton.get()) { moved += it }
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.findFragmentByTag(FolderChooserDialogFragment::class.java.name)!!
        val list = picker.requireView().findViewById<FrameLayout>(R.id.listRootLayout).getChildAt(0) as RecyclerView
        repeat(100) { if (list.childCount == 0) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        list.getChildAt(0).performClick()
        repeat(100) { if (moved.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }

        assertEquals(listOf(docs.id), moved.map { it.id })
        assertEquals(listOf("Docs", "Old"), repository.findTop30ByParentOrderByPlacementindexDescOffset(folderId, 0).map { it.title })
    }
}
