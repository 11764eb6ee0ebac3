/*
 * Drives the whole app through MainWindowRule to check bookmarks and history as a user reaches
 * them from the main window. Pages are visited from the speed dial's bar, the bookmarks and
 * history screens are opened from the bottom bar, and rows, toolbar menus, bottom sheets and
 * dialogs are acted on. Repositories are built over the database singleton on each access, so a
 * test can seed rows before starting the window and check storage afterwards. Most results arrive
 * after posted work, so checks follow idleUntil polls rather than the click itself. The launcher's
 * default bookmarks are subtracted from every title list.
 */
package com.caltarex.browser.lite.presentation.browser

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.lastLoadedUrl
import com.caltarex.browser.lite.di.provideDethoBookmarksRepository
import com.caltarex.browser.lite.di.provideHistoryRepository
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.pageLoads
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.settings.SettingsSingleton
import com.caltarex.browser.lite.typeInSpeedDialBar
import com.caltarex.folderpicker.FolderChooserDialogFragment
import com.caltarex.history.CustomHistoryQuerySingleton
import com.google.android.material.textfield.TextInputLayout
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BookmarksAndHistoryFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    /** The rule, where an activity receiver hides the name window. */
    private val program get() = window

    /**
     * Each read builds the repository over whatever database the singleton holds at that moment.
     */
    private val history get() = provideHistoryRepository(RoomDataSourceSingleton.get())
    private val bookmarks get() = provideDethoBookmarksRepository(RoomDataSourceSingleton.get())

    /** Typed in the speed dial's bar, then answered as the engine would. */
    private fun MainActivity.visit(url: String, title: String) {
        // Back from a page returns to the speed dial, whose bar is the one typeInSpeedDialBar
        // types into. On the first visit the speed dial is already showing.
        if (!liteBrowserUi.isSpeedDialShown) onBackPressed()
        typeInSpeedDialBar(url)
        // This waits until the tab's WebView has been asked for the URL, and only then answers as
        // the engine would.
        program.idleUntil { lastLoadedUrl() == url }
        pageLoads(url, title)
    }

    /**
     * Runs on the IO dispatcher, because Room queries are refused on the main thread, which the
     * test runs on.
     */
    private fun recorded(url: String) = runBlocking(Dispatchers.IO) { history.selectByUrl(url) }

    /** A button of the bottom bar, past its one-second guard against repeated clicks. */
    private fun MainActivity.clickBottomBar(id: Int) {
        // Advancing the main looper's clock by 1.1 s means a click soon after an earlier one is
        // not swallowed by the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        findViewById<View>(id).performClick()
    }

    private fun MainActivity.openedScreen(destination: Int): View {
        // After the destination is reached, a round with a never-true condition runs 200 steps of
        // 50 ms, which is 10 s of looper time, so that the fragment can finish laying out.
        assertTrue(program.idleUntil { liteBrowserUi.getNavController().currentDestination?.id == destination })
        program.idleUntil { false }
        // The screen is the newest fragment in the nav host's child manager, the one the
        // destination just added.
        return supportFragmentManager.findFragmentById(R.id.navigationController)!!.childFragmentManager.fragments.last().requireView()
    }

    /**
     * Only attached children are searched, so a row scrolled out of view is not found.
     */
    private fun RecyclerView.rowTitled(title: String) = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.title)?.text?.toString() == title }

    /** The default bookmarks that the launcher saves from the replacement server (stubs/server/data/initial_bookmarks.json). */
    private val defaults = setOf("Browser help", "Local news", "Lite tips")

    /** The rows' titles as shown, less the defaults; the go-up row has none and shows "..". */
    private fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() ?: ".." } - defaults

    private fun RecyclerView.shows(vararg titles: String) {
        // This waits for the titles to match and then asserts, so a timeout fails with both lists
        // in its message.
        window.idleUntil { titles() == titles.toList() }
        assertEquals(titles.toList(), titles())
    }

    private fun MainActivity.openBookmarks(): View {
        clickBottomBar(R.id.bookmarks)
        return openedScreen(R.id.bookmarksFragment)
    }

    /**
     * Both screens use this: the bookmarks list is tried first, then the history list.
     */
    private val View.list get() = findViewById<RecyclerView>(R.id.bookmarks_list_view) ?: findViewById<RecyclerView>(R.id.histories_list_view)

    private fun View.toolbarAction(id: Int) = findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)

    /** The item of the bottom sheet that a row's menu or the toolbar opened. */
    private fun chooseInSheet(title: Int) {
        // The sheet is the most recent dialog. Its items are the text views in the first child of
        // the design bottom sheet, matched against the text of the given string resource.
        val sheet = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)
        val items = sheet.getChildAt(0) as ViewGroup
        (0 until items.childCount).map { items.getChildAt(it) as TextView }.first { it.text == it.context.getString(title) }.performClick()
    }

    private fun RecyclerView.rowMenu(row: Int, item: Int) {
        getChildAt(row).findViewById<View>(R.id.context_menu).performClick()
        chooseInSheet(item)
    }

    /** The latest dialog answered with OK, after typing the text into its field. */
    private fun answerDialog(field: Int? = null, text: String = ""): MaterialDialog {
        // The dialog can open after a posted step, so this waits until a MaterialDialog is the
        // latest dialog. With no field given, OK is pressed on it unchanged.
        window.idleUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        if (field != null) dialog.customView!!.findViewById<EditText>(field).setText(text)
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        return dialog
    }

    /**
     * This reads up to 30 root-level bookmarks ordered by placement index, highest first, and
     * drops the defaults.
     */
    private fun storedAtTheRoot() = runBlocking(Dispatchers.IO) { bookmarks.findTop30ByParentIsNullOrderByPlacementindexDescOffset(0) }.map { it.title } - defaults

    /** The file handed back by the picker that the bookmarks screen's import starts. */
    private fun MainActivity.importFile(screen: View, file: File) {
        // The storage permission is granted before the toolbar's import action. The activity the
        // import starts for a result is then answered with RESULT_OK and the file's URI, as if the
        // file had been picked.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.toolbarAction(R.id.action_import_bookmarks)
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun visitedAgo(title: String, url: String, millis: Long) = runBlocking(Dispatchers.IO) {
        // The row is stored directly through the query singleton, dated millis before now; for
        // example, DAYS.toMillis(3) gives a visit three days back.
        CustomHistoryQuerySingleton.get().addHistory(title, url, System.currentTimeMillis() - millis, false)
    }

    private fun MainActivity.openHistory(rows: Int): View {
        clickBottomBar(R.id.history)
        // This waits until exactly that many rows are attached, so the seeded visits have loaded
        // before the test reads them.
        return openedScreen(R.id.historiesFragment).also { screen -> assertTrue(program.idleUntil { screen.list.childCount == rows }) }
    }

    @Test
    fun theCurrentPageBookmarkedFromTheBottomBarIsStored() {
        val activity = window.startOnTheSpeedDial()
        activity.visit("https://example.org/", "Example Domain")

        // With a page loaded, the bottom bar's add button opens the add dialog, and OK keeps its
        // suggested values.
        activity.clickBottomBar(R.id.add_to_bookmarks)
        // the dialog's title fits adding, not editing
        assertEquals("Bookmark", answerDialog().titleView.text.toString())

        // Polled, since the save lands after the click returns. Any stored bookmark with the URL
        // passes, whatever its folder.
        assertTrue(window.idleUntil {
            runBlocking(Dispatchers.IO) { bookmarks.findTop30OrderByPlacementindexDescOffset(0) }.any { it.url == "https://example.org/" }
        })
    }

    @Test
    fun aBookmarkOpenedFromTheBottomBarsBookmarksScreenLoadsInTheCurrentTab() {
        // Seeded before the window starts, so the bookmarks list loads it on first open.
        runBlocking(Dispatchers.IO) { bookmarks.save(BookmarkEntity("Docs", "https://docs.example/", placementIndex = 100)) }
        val activity = window.startOnTheSpeedDial()
        val tab = activity.tabsManager.currentTab

        val list = activity.openBookmarks().list
        assertTrue(window.idleUntil { list.rowTitled("Docs") != null })
        list.rowTitled("Docs")!!.performClick()

        assertTrue(window.idleUntil { activity.liteBrowserUi.getNavController().currentDestination?.id == R.id.browserFragment })
        // The same tab object must still be current: the bookmark replaces the current tab's page
        // instead of opening a new tab.
        assertTrue(tab === activity.tabsManager.currentTab)
        assertEquals("https://docs.example/", activity.lastLoadedUrl())
    }

    @Test
    fun visitedPagesAreListedNewestFirstUnderTheirDaysOnTheHistoryScreenAndAnEntryOpensInTheTab() {
        // Two visits are seeded on earlier days so the list spans three headers: today, yesterday
        // and a dated one.
        visitedAgo("Old", "https://old.example/", TimeUnit.DAYS.toMillis(3))
        visitedAgo("Yesterday", "https://yesterday.example/", TimeUnit.DAYS.toMillis(1))
        val activity = window.startOnTheSpeedDial()
        activity.visit("https://example.org/", "Example Domain")
        activity.visit("https://example.com/", "Example Com")
        // The newer page's row must be stored before the screen opens, or it would load with only
        // three rows.
        window.idleUntil { recorded("https://example.com/").isNotEmpty() }

        val list = activity.openHistory(4).list
        val headers = list.getItemDecorationAt(0) as StickyRecyclerHeadersDecoration
        // The header for a visit three days back is its date, formatted here the same way as
        // dd.MM.yyyy in the default locale.
        val threeDaysAgo = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))
        // The shadow WebView has no title of its own, so the visited pages are listed under their addresses.
        assertEquals(listOf("https://example.com/", "https://example.org/", "Yesterday", "Old"), list.titles())
        assertEquals(listOf("Today", "Today", "Yesterday", threeDaysAgo), (0 until 4).map { (headers.getHeaderView(list, it) as TextView).text.toString() })
        // Row 1 is example.org, the older of today's two visits.
        list.getChildAt(1).performClick()

        assertTrue(window.idleUntil { activity.liteBrowserUi.getNavController().currentDestination?.id == R.id.browserFragment })
        assertEquals("https://example.org/", activity.lastLoadedUrl())
    }

    @Test
    fun aHistoryEntryDeletedFromItsMenuLeavesListAndDatabase() {
        // News is the newer visit, at 1 s ago against 2 s, so it is row 0 and the one long-clicked
        // and deleted.
        visitedAgo("Docs", "https://docs.example/", 2000)
        visitedAgo("News", "https://news.example/", 1000)
        val list = window.startOnTheSpeedDial().openHistory(2).list

        list.getChildAt(0).performLongClick()
        chooseInSheet(R.string.history_delete)

        list.shows("Docs")
        assertEquals(0, recorded("https://news.example/").size)
    }

    @Test
    fun eachClearRangeOfTheHistoryScreenRemovesItsVisits() {
        // This is one second past midnight today, so the morning visit falls inside today but
        // outside the last hour, unless the test runs during the first hour after midnight.
        val startOfToday = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 1) }.timeInMillis
        visitedAgo("Weeks ago", "https://weeks.example/", TimeUnit.DAYS.toMillis(10))
        visitedAgo("Days ago", "https://days.example/", TimeUnit.DAYS.toMillis(3))
        visitedAgo("This morning", "https://morning.example/", System.currentTimeMillis() - startOfToday)
        visitedAgo("Now", "https://now.example/", 0)
        val screen = window.startOnTheSpeedDial().openHistory(4)

        fun clear(range: Int) {
            screen.toolbarAction(com.caltarex.common.R.id.action_clear)
            chooseInSheet(range)
        }
        // Only the last two rows are checked after the last-hour clear, because This morning is
        // also inside the last hour when the test runs in the hour after midnight.
        clear(R.string.history_delete_last_hour)
        window.idleUntil { "Now" !in screen.list.titles() }
        assertEquals(listOf("Days ago", "Weeks ago"), screen.list.titles().takeLast(2))
        // Today's clear takes This morning, leaving only the visits from earlier days.
        clear(R.string.history_delete_today)
        screen.list.shows("Days ago", "Weeks ago")
        // The last week covers the three-day-old visit but not the ten-day-old one.
        clear(R.string.history_delete_last_week)
        screen.list.shows("Weeks ago")
        // The whole-time range must empty both the screen and the database.
        clear(R.string.history_delete_whole_time)
        screen.list.shows()
        assertEquals(0, runBlocking(Dispatchers.IO) { history.findAllOrderByCreatedAt(0) }.size)
    }

    @Test
    fun aPrivateTabsVisitLeavesNoHistory() {
        val activity = window.startOnTheSpeedDial()
        // Incognito is switched on after the window has started, and the tab opened next must be
        // private.
        SettingsSingleton.get().setIncognito(true)
        activity.callbacks.openNewForegroundTab("https://private.example/")
        window.idleUntil { activity.lastLoadedUrl() != null }
        assertTrue(activity.tabsManager.currentTab!!.isPrivate())
        activity.pageLoads("https://private.example/", "Private")
        // A full idle round gives any history write from the page load time to land before absence
        // is checked.
        window.idleUntil { false }

        assertEquals(0, recorded("https://private.example/").size)
    }

    @Test
    fun aPageVisitedTwiceShowsInTheSpeedDialsFrequentlyVisitedWhileTheSettingsSwitchIsOn() {
        val activity = window.startOnTheSpeedDial()
        activity.visit("https://example.org/", "Example Domain")
        activity.visit("https://example.org/", "Example Domain")
        // The wait ends once the stored row's visit count reaches 2, after the second visit to the
        // same URL.
        window.idleUntil { recorded("https://example.org/").firstOrNull()?.visitCount == 2 }

        // Back from the page shows the speed dial, whose favourites grid is where a frequently
        // visited item appears.
        activity.onBackPressed()
        val items = { activity.liteBrowserUi.speedDial.favoritesView.gridLayoutList.listAdapter.items }
        val shown = { items().any { it.isFrequentlyVisited && it.url == "https://example.org/" } }
        assertTrue(window.idleUntil(shown))

        // The item shows before the switch is touched. One click must hide it and a second must
        // bring it back.
        assertTrue(window.openSettings(activity))
        val switch = activity.findViewById<View>(R.id.frequently_visited_switch)
        switch.performClick()
        assertTrue(window.idleUntil { !shown() })
        switch.performClick()
        assertTrue(window.idleUntil(shown))
    }

    @Test
    fun anEmptyTitleInTheAddDialogIsRefusedWithItsErrorAndNothingIsStored() {
        val activity = window.startOnTheSpeedDial()
        activity.visit("https://example.org/", "Example Domain")

        activity.clickBottomBar(R.id.add_to_bookmarks)
        // OK is pressed with an empty title, and the dialog has to stay open with its error.
        val dialog = answerDialog(R.id.title_edit_text, "")
        // An idle round runs before the checks, so a save or dismissal triggered by OK would have
        // happened by then.
        window.idleUntil { false }

        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.title_must_be_present), dialog.customView!!.findViewById<TextInputLayout>(R.id.input_layout_title).error)
        assertEquals(emptyList<String>(), storedAtTheRoot())
    }

    @Test
    fun aNewFolderTakesABookmarkMovedIntoItAndGoesBackUp() {
        runBlocking(Dispatchers.IO) { bookmarks.save(BookmarkEntity("Docs", "https://docs.example/", placementIndex = 1)) }
        val activity = window.startOnTheSpeedDial()
        // The add-folder action opens a name dialog. The new folder is listed above Docs.
        val list = activity.openBookmarks().also { it.toolbarAction(R.id.action_add_bookmarks_folder) }.list
        answerDialog(R.id.edit_text, "Work")
        list.shows("Work", "Docs")

        // Row 1 is Docs. Its Move item opens the folder picker as a dialog fragment tagged with
        // the picker's class name.
        list.rowMenu(1, R.string.bookmarks_move)
        window.idleUntil { activity.supportFragmentManager.findFragmentByTag(FolderChooserDialogFragment::class.java.name)?.view != null }
        val picker = activity.supportFragmentManager.findFragmentByTag(FolderChooserDialogFragment::class.java.name)!!
        val folders = picker.requireView().findViewById<ViewGroup>(R.id.listRootLayout).getChildAt(0) as RecyclerView
        window.idleUntil { folders.childCount > 0 }
        // The first picker row is taken; the checks below show it is Work, since Docs then leaves
        // the root.
        folders.getChildAt(0).performClick()
        list.shows("Work")

        // Opening Work shows the go-up row ".." above its contents, and clicking that row returns
        // to the root.
        list.getChildAt(0).performClick()
        list.shows("..", "Docs")
        list.getChildAt(0).performClick()
        list.shows("Work")
    }

    @Test
    fun aFolderIsRenamedABookmarkEditedAndAFolderWithBookmarksDeletedAfterConfirmation() {
        runBlocking(Dispatchers.IO) {
            // The result of save is passed as Old's parent, so Work is a folder that holds a
            // bookmark.
            val work = bookmarks.save(BookmarkEntity("Work", "Work", null, 1, true, placementIndex = 3))
            bookmarks.save(BookmarkEntity("Old", "https://old.example/", parent = work, placementIndex = 1))
            bookmarks.save(BookmarkEntity("Docs", "https://docs.example/", placementIndex = 2))
            bookmarks.save(BookmarkEntity("News", "https://news.example/", placementIndex = 1))
        }
        val list = window.startOnTheSpeedDial().openBookmarks().list
        // Rows are listed by placement index, highest first: Work at 3, Docs at 2 and News at 1.
        // Old is inside Work.
        list.shows("Work", "Docs", "News")

        list.rowMenu(0, R.string.bookmarks_rename)
        answerDialog(R.id.edit_text, "Projects")
        list.rowMenu(1, R.string.bookmarks_edit)
        answerDialog(R.id.title_edit_text, "Manual")
        list.shows("Projects", "Manual", "News")
        // Deleting a folder that holds a bookmark asks for confirmation, which answerDialog
        // accepts with OK.
        list.rowMenu(0, R.string.bookmarks_delete)
        answerDialog()

        list.shows("Manual", "News")
        // Storage is read without a parent filter, so Old must have gone along with its folder.
        assertEquals(listOf("Manual", "News"), runBlocking(Dispatchers.IO) { bookmarks.findTop30OrderByPlacementindexDescOffset(0) }.map { it.title } - defaults)
    }

    @Test
    fun aDraggedBookmarkKeepsItsNewPlace() {
        runBlocking(Dispatchers.IO) {
            bookmarks.save(BookmarkEntity("Docs", "https://docs.example/", placementIndex = 2))
            bookmarks.save(BookmarkEntity("News", "https://news.example/", placementIndex = 1))
        }
        val list = window.startOnTheSpeedDial().openBookmarks().list as com.caltarex.bookmarks.list.BookmarksListView
        list.shows("Docs", "News")

        // Moving row 1 to row 0 in the adapter stands in for the drag, and onItemMoved stands in
        // for the drop that stores the order.
        list.bookmarkAdapter.onItemMove(1, 0)
        list.onItemMoved()

        // Stored order is placement index, highest first, so News first means its index now
        // exceeds that of Docs.
        assertTrue(window.idleUntil { storedAtTheRoot() == listOf("News", "Docs") })
    }

    @Test
    fun exportedBookmarksImportBackWithTheirFoldersAndDates() {
        runBlocking(Dispatchers.IO) {
            // Work is a folder created at 1000 that holds Docs, and News sits at the root. Their
            // dates are checked after the round trip.
            val work = bookmarks.save(BookmarkEntity("Work", "Work", null, 1000, true, placementIndex = 1))
            bookmarks.save(BookmarkEntity("Docs", "https://docs.example/", "https://docs.example/", 1500000000000, parent = work, placementIndex = 1))
            bookmarks.save(BookmarkEntity("News", "https://news.example/", "https://news.example/", 1600000000000, placementIndex = 2))
        }
        val activity = window.startOnTheSpeedDial()
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = activity.openBookmarks()
        screen.toolbarAction(R.id.action_export_bookmarks)
        // Formatting the success message with an empty argument gives its fixed prefix. The rest
        // of the toast is the export directory, and its newest file is taken as the export.
        val exported = activity.getString(R.string.bookmarks_export_success, "")
        assertTrue(window.idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith(exported) == true })
        val file = File(ShadowToast.getTextOfLatestToast().removePrefix(exported)).listFiles()!!.maxByOrNull { it.lastModified() }!!
        // Every table is emptied, defaults included, so whatever returns comes from the imported
        // file.
        runBlocking(Dispatchers.IO) { RoomDataSourceSingleton.get().clearAllTables() }

        activity.importFile(screen, file)

        val docs = { runBlocking(Dispatchers.IO) { bookmarks.findTopLevelFolderByName("Work")?.let { bookmarks.findBookmarkByUrlAndParent("https://docs.example/", it.id) } } }
        // Two root items, Work and News, plus Docs inside Work.
        assertTrue(window.idleUntil { storedAtTheRoot().size == 2 && docs() != null })
        assertEquals(1500000000000, docs()!!.createdAt)
        runBlocking(Dispatchers.IO) {
            assertEquals(1600000000000, bookmarks.findTopLevelBookmarkByUrl("https://news.example/")!!.createdAt)
        }
    }

    @Test
    fun importingAFileThatIsNoBookmarksFileShowsTheUnknownError() {
        // A plain text file in the cache directory is handed to the import through the picker.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "notes.txt").apply { writeText("Just some notes") }
        val activity = window.startOnTheSpeedDial()

        activity.importFile(activity.openBookmarks(), file)

        assertTrue(window.idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_unknown_title) })
    }
}
