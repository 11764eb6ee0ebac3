package com.caltarex.bookmarks

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.bookmarks.list.BookmarksListView
import com.caltarex.browser.lite.di.context
import com.caltarex.browser.lite.di.provideBookmarksExportPathProvider
import com.caltarex.browser.lite.di.provideDethoBookmarksRepository
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton
import com.caltarex.folderpicker.FolderChooserDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BookmarksScreenTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()
    private val repository = provideDethoBookmarksRepository(db)
    private val workId = repository.save(BookmarkEntity("Work", "Work", null, 1, true, placementIndex = 3))
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private lateinit var list: BookmarksListView

    /** The bookmarks screen as the app's concrete one sets it up. */
    class TestBookmarksFragment(db: RoomDataSource, override val delegate: BookmarksDelegate) : AbstractBookmarksFragment() {
        override val database = db
        override val bookmarksRepository = provideDethoBookmarksRepository(db)
        override val applicationContextProvider = context()
        override val stringProvider = AlohaStringProviderSingleton.get()
        override val bookmarksExportPathProvider = provideBookmarksExportPathProvider(applicationContextProvider)
        override val viewModel = BookmarksViewModel(bookmarksRepository, bookmarksExportPathProvider, stringProvider,
            CrashlyticsLoggerSingleton.get(), applicationContextProvider)
    }

    @After fun closeDb() = db.close()

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    private fun rows() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() ?: ".." }

    private fun showsRows(vararg titles: String) { idleUntil { rows() == titles.toList() }; assertEquals(titles.toList(), rows()) }

    private fun stored(parent: Long? = null) = (if (parent == null) repository.findTop30ByParentIsNullOrderByPlacementindexDescOffset(0)
        else repository.findTop30ByParentOrderByPlacementindexDescOffset(parent, 0)).map { it.title }

    /** A folder holding one bookmark and two bookmarks at the root, on the opened screen. */
    private fun openScreen() {
        repository.save(BookmarkEntity("Old", "https://old.example/", parent = workId, placementIndex = 1))
        repository.save(BookmarkEntity("Docs", "https://docs.example/", placementIndex = 2))
        repository.save(BookmarkEntity("News", "https://news.example/", placementIndex = 1))
        BookmarksViewModel.currentFolder = null
        val fragment = TestBookmarksFragment(db, object : BookmarksDelegate { override fun onBookmarkSelected(bookmark: BookmarkEntity) {} })
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        list = fragment.requireView().findViewById(R.id.bookmarks_list_view)
        showsRows("Work", "Docs", "News")
    }

    private fun openRowMenu(row: Int, item: String) {
        list.getChildAt(row).findViewById<android.view.View>(R.id.context_menu).performClick()
        val sheet = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)
        val items = sheet.getChildAt(0) as ViewGroup
        (0 until items.childCount).map { items.getChildAt(it) as TextView }.first { it.text == item }.performClick()
    }

    private fun answerDialog(text: String? = null) {
        idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        if (text != null) dialog.customView!!.findViewById<EditText>(R.id.edit_text).setText(text)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
    }

    @Test
    fun aFolderMadeFromTheToolbarIsListedFirstAndSaved() {
        openScreen()
        activity.findViewById<Toolbar>(com.caltarex.common.R.id.toolbar).menu.performIdentifierAction(R.id.action_add_bookmarks_folder, 0)
        answerDialog("Reading list")

        showsRows("Reading list", "Work", "Docs", "News")
        assertEquals(listOf("Reading list", "Work", "Docs", "News"), stored())
    }

    @Test
    fun aBookmarkMovedIntoAFolderLeavesTheRoot() {
        openScreen()
        openRowMenu(1, "Move")
        idleUntil { activity.supportFragmentManager.findFragmentByTag(FolderChooserDialogFragment::class.java.name)?.view != null }
        val picker = activity.supportFragmentManager.findFragmentByTag(FolderChooserDialogFragment::class.java.name)!!
        val folders = picker.requireView().findViewById<FrameLayout>(R.id.listRootLayout).getChildAt(0) as RecyclerView
        idleUntil { folders.childCount > 0 }
        folders.getChildAt(0).performClick()

        showsRows("Work", "News")
        assertEquals(listOf("Docs", "Old"), stored(workId))
    }

    @Test
    fun anOpenedFolderShowsItsBookmarksAndGoesUpToTheRoot() {
        openScreen()
        list.getChildAt(0).performClick()
        showsRows("..", "Old")
        assertEquals("Work", activity.findViewById<Toolbar>(com.caltarex.common.R.id.toolbar).title)

        list.getChildAt(0).performClick()
        showsRows("Work", "Docs", "News")
    }

    @Test
    fun aRenamedFolderIsShownAndSavedUnderItsNewName() {
        openScreen()
        openRowMenu(0, "Rename")
        answerDialog("Projects")

        showsRows("Projects", "Docs", "News")
        assertEquals("Projects", repository.findById(workId).title)
    }

    @Test
    fun aFolderWithBookmarksIsDeletedWithThemAfterConfirmation() {
        openScreen()
        openRowMenu(0, "Delete")
        answerDialog()

        showsRows("Docs", "News")
        assertEquals(listOf("Docs", "News"), repository.findTop30OrderByPlacementindexDescOffset(0).map { it.title })
    }

    @Test
    fun aDraggedBookmarkKeepsItsNewPlace() {
        openScreen()
        list.bookmarkAdapter.onItemMove(2, 0)
        list.onItemMoved()

        idleUntil { stored() == listOf("News", "Work", "Docs") }
        assertEquals(listOf("News", "Work", "Docs"), stored())
    }
}
