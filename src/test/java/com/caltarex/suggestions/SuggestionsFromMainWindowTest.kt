/*
 * Drives the address bar of the real main window, started by MainWindowRule, and reads the
 * suggestion panel as the screen shows it. type focuses the bar, waits for the empty-bar panel and
 * then sets the text. panel flattens every visible text in the suggestions view depth-first. row
 * finds the single row that holds a text. The tests seed the database where needed, wait with
 * idleUntil and then check either the exact panel or the URL the window last loaded.
 */
package com.caltarex.suggestions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.lastLoadedUrl
import com.caltarex.browser.lite.di.provideDethoBookmarksRepository
import com.caltarex.browser.lite.di.provideHistoryRepository
import com.caltarex.browser.lite.di.provideTopSiteRepository
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.history.HistoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuggestionsFromMainWindowTest {

    /**
     * idleUntil returns whether its condition came true, and the tests pass that result straight
     * to assertTrue.
     */
    @get:Rule
    val window = MainWindowRule()

    /**
     * A getter, so each use asks the singleton again instead of keeping one instance.
     */
    private val db get() = RoomDataSourceSingleton.get()

    private fun MainActivity.addressBar() = liteBrowserUi.speedDial.addressBar

    /** Types as a user does: after the focused empty bar has shown what it offers (trending searches or the clipboard link). */
    private fun MainActivity.type(text: String) = addressBar().findViewById<EditText>(R.id.edit_text).also {
        it.requestFocus()
        this@SuggestionsFromMainWindowTest.window.idleUntil { panel().isNotEmpty() }
        it.setText(text)
    }

    private fun MainActivity.panel(): List<String> = texts(liteBrowserUi.suggestionsView)

    private fun MainActivity.row(text: String): View {
        // Rows are the children of the suggestions view's first child. first throws
        // NoSuchElementException when no row holds the text, which fails the test at once.
        val rows = liteBrowserUi.suggestionsView.getChildAt(0) as ViewGroup
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first { text in texts(it) }
    }

    /**
     * An invisible view hides its whole subtree, so hidden headers or rows never reach panel. The
     * depth-first walk keeps layout order, for example a history row's title before its URL.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun typingShowsTheEnginesSuggestionsWithTopSiteHistoryAndBookmarkMatches() {
        runBlocking(Dispatchers.IO) {
            // Both the title and the bookmark name start with "We", so they match the query "we".
            // They appear at the end of the expected panel as title, then URL.
            provideHistoryRepository(db).insert(HistoryEntity("Weekly planner", "https://planner.example/week", "planner.example", 1, createdAt = 1))
            provideDethoBookmarksRepository(db).save(BookmarkEntity("Web notes", "https://notes.example/"))
        }
        val activity = window.startOnTheSpeedDial()

        // The first query fetches the top sites (v1/topurl); they are stored after it is answered.
        activity.type("w")
        // The count runs on the IO dispatcher because it is a Room query. The second query is
        // typed only after the top sites are stored, so it can match them.
        window.idleUntil { runBlocking(Dispatchers.IO) { provideTopSiteRepository(db).count() } > 0 }
        activity.type("we")

        // The expected order is the top-site match, then the engine's four suggestions, then the
        // history entry, then the bookmark.
        val expected = listOf("weather.example", "weather today", "weather tomorrow", "weather radar", "web browser",
            "Weekly planner", "https://planner.example/week", "Web notes", "https://notes.example/")
        // The message argument is evaluated before idleUntil, so on failure it shows the panel as
        // it was right after typing.
        assertTrue(activity.panel().toString(), window.idleUntil { activity.panel() == expected })
    }

    @Test
    fun aChosenSuggestionLoadsItsSearch() {
        val activity = window.startOnTheSpeedDial()
        val editText = activity.type("wea")
        assertTrue(window.idleUntil { "weather radar" in activity.panel() })

        // The arrow puts the suggestion into the bar, which looks it up in turn; the row itself searches it.
        activity.row("weather radar").findViewById<View>(R.id.arrow_icon_image_view).performClick()
        assertEquals("weather radar", editText.text.toString())
        // The new text "weather radar" becomes a query of its own, and the test expects it to
        // leave just that one suggestion.
        assertTrue(activity.panel().toString(), window.idleUntil { activity.panel() == listOf("weather radar") })
        activity.row("weather radar").performClick()

        assertTrue(window.idleUntil { activity.lastLoadedUrl() != null })
        // The space in the query is encoded as '+', and the '&' shows that further parameters
        // follow q.
        assertTrue(activity.lastLoadedUrl()!!.startsWith("https://cse.google.com/cse?q=weather+radar&"))
    }

    @Test
    fun anEnginePickedInTheGridUnderTheAddressBarSearchesTheTypedText() {
        val activity = window.startOnTheSpeedDial()

        activity.addressBar().findViewById<View>(R.id.current_search_system_button).performClick()
        // The grid must be shown before its engine buttons can be found and clicked.
        window.idleUntil { activity.addressBar().isSearchEnginesGridShown() }
        val grid = activity.addressBar().findViewById<ViewGroup>(R.id.search_systems)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.contentDescription == "Bing" }.performClick()
        // Typing waits until the grid has closed, so the text goes into the bar, not the grid.
        window.idleUntil { !activity.addressBar().isSearchEnginesGridShown() }
        // type returns the EditText, so IME_ACTION_GO submits "weather" with the engine picked
        // above.
        activity.type("weather").onEditorAction(EditorInfo.IME_ACTION_GO)

        assertTrue(window.idleUntil { activity.lastLoadedUrl() != null })
        assertTrue(activity.lastLoadedUrl()!!, activity.lastLoadedUrl()!!.startsWith("https://www.bing.com/search?q=weather"))
    }

    @Test
    fun theEmptyBarShowsTrendingSearches() {
        val activity = window.startOnTheSpeedDial()
        // Typing "" still focuses the bar and waits for the panel, which is all this test needs.
        activity.type("")

        assertTrue(activity.panel().toString(),
            window.idleUntil { activity.panel() == listOf("Trending searches", "weather today", "football results") })
    }

    @Test
    fun anEmptyQueryOffersALinkOnTheClipboardInsteadOfTrendingSearches() {
        val activity = window.startOnTheSpeedDial()
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("link", "https://example.com/page"))
        activity.type("")

        assertTrue(activity.panel().toString(),
            window.idleUntil { activity.panel() == listOf("Link from clipboard", "https://example.com/page") })
        // Clicking the URL row loads exactly that URL, with no search wrapped around it.
        activity.row("https://example.com/page").performClick()
        assertTrue(window.idleUntil { activity.lastLoadedUrl() == "https://example.com/page" })
    }
}
