/*
 * Drives the news feed on the main activity's speed dial, started through MainWindowRule, by
 * reading tab titles and the current page's rows and by tapping, dragging and navigating as a user
 * would. window.idleUntil does all the waiting: the check helpers pass it a condition and return
 * its result. Where only waiting is wanted, idleUntil { false } is called and its result is
 * ignored. Settings are reached through the bottom bar's menu and left by pressing back until the
 * browser destination is current again. After that, the tabs and news are read to see the changed
 * settings.
 */
package com.caltarex.news

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.lastLoadedUrl
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.news.data.News
import com.caltarex.news.data.model.BigNewsItemModel
import com.caltarex.news.data.model.SmallNewsItemModel
import com.caltarex.news.viewpager.NewsViewPager
import com.google.android.material.appbar.NewsTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    private lateinit var activity: MainActivity

    private fun startOnTheSpeedDial() {
        activity = window.startOnTheSpeedDial()
    }

    /**
     * Waits for the default three categories, so every test starting here begins from a known set
     * of tabs.
     */
    private fun startWithTheNewsTabs() {
        startOnTheSpeedDial()
        assertTrue(showsTabs("Top stories", "Sport", "Money"))
    }

    private val pager get() = activity.liteBrowserUi.speedDial.findViewById<NewsViewPager>(R.id.newsViewPager)
    private val tabLayout get() = activity.liteBrowserUi.speedDial.findViewById<NewsTabLayout>(R.id.tabLayout)

    private fun tabs() = (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }

    private fun showsTabs(vararg titles: String) = window.idleUntil { tabs() == titles.toList() }

    /** The rows of the current news page. */
    private fun rows() = pager.getCurrentNewsPage()?.recyclerAdapter?.getAllItems().orEmpty()
        .map { (it as? BigNewsItemModel)?.news ?: (it as? SmallNewsItemModel)?.news }

    /**
     * Keeps only items of type NEWS, dropping the nulls and other types such as the EMPTY rows
     * shown after a failed load.
     */
    private fun news() = rows().filter { it?.itemType == News.NewsType.NEWS }.map { it!!.plainTitle }

    private fun showsNews(vararg titles: String) = window.idleUntil { news() == titles.toList() }

    private val destination get() = activity.navController.currentDestination?.id

    /** Settings from the bottom bar's menu, then the settings row. */
    private fun openSettings(row: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.liteBrowserUi.bottomNavigation.findViewById<View>(R.id.menu).performClick()
        window.idleUntil { false }
        activity.liteBrowserUi.bottomNavigation.findViewById<View>(R.id.settings).performClick()
        window.idleUntil { destination == R.id.settingsFragment }
        activity.findViewById<View>(row).performClick()
    }

    private fun backToTheBrowser() {
        // Back may need pressing more than once from nested settings screens. The loop stops as
        // soon as the browser fragment is current.
        while (destination != R.id.browserFragment) {
            activity.onBackPressed()
            window.idleUntil { false }
        }
    }

    private fun RecyclerView.layOutTall() {
        // An exact height of 100 000 px lets the RecyclerView lay out all its rows at once, so
        // rows far down the list become child views that can be found and tapped.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 100_000)
    }

    /** The list laid out tall enough for all its rows; the row [matching], once there. */
    private fun RecyclerView.row(matching: (View) -> Boolean): View {
        var row: View? = null
        // Lays out again on every poll, since the adapter may fill only after the first pass and
        // new rows become children only through a fresh layout.
        window.idleUntil {
            layOutTall()
            row = (0 until childCount).map { getChildAt(it) }.firstOrNull(matching)
            row != null
        }
        // If the wait ends without a match, the !! throws.
        return row!!
    }

    private fun RecyclerView.row(id: Int, text: String) = row { it.findViewById<TextView>(id)?.text == text }

    private fun countryRow(name: String): View {
        window.idleUntil { destination == R.id.feedCountryChooserFragment }
        return activity.findViewById<RecyclerView>(R.id.feed_countries_screen_view).row(R.id.country_name, name)
    }

    /**
     * A row counts as checked when its selection image is visible.
     */
    private fun View.isChecked() = findViewById<View>(R.id.selected_image_view).visibility == View.VISIBLE

    @Test
    fun theFeedShowsTheFirstPageOfACategoryAndTheNextOnScrolling() {
        startOnTheSpeedDial()
        // The first page of the category brings the first two titles.
        assertTrue(window.idleUntil { news().take(2) == listOf("City council approves new park", "Rail line reopens after repairs") })

        val page = pager.getCurrentNewsPage()!!
        // Scrolling to the last item brings in the next page, and only then does the third title
        // arrive.
        page.scrollToPosition(page.recyclerAdapter.itemCount - 1)
        assertTrue(showsNews("City council approves new park", "Rail line reopens after repairs", "Museum extends opening hours"))
    }

    @Test
    fun anotherCategorysTabShowsItsNews() {
        startWithTheNewsTabs()

        tabLayout.getTabAt(2)!!.select()
        assertTrue(showsNews("Phone maker's shares rise"))
    }

    @Test
    fun aNewsRowOpensItsArticleInTheTab() {
        startOnTheSpeedDial()
        assertTrue(window.idleUntil { news().isNotEmpty() })

        pager.getCurrentNewsPage()!!.row(R.id.title, "City council approves new park").performClick()
        assertTrue(window.idleUntil { activity.lastLoadedUrl() == "https://news.example/top/1" })
    }

    @Test
    fun aFailedLoadShowsTheErrorRowsAndTheNetworksReturnLoadsItAgain() {
        // The news endpoint fails from the start, so the very first load ends in error rows.
        window.server.setUnavailable("/v1/news")
        startOnTheSpeedDial()
        // The error state is exactly five rows, all of type EMPTY.
        val errorRows = { rows().size == 5 && rows().all { it?.itemType == News.NewsType.EMPTY } }
        assertTrue(window.idleUntil(errorRows))
        // paged away (the pager drops the page) and back
        window.idleUntil { tabs().size == 3 }
        // Jumping to the third tab and back makes the pager drop and rebuild the first page, and
        // the rebuilt page must show the error rows again.
        pager.setCurrentItem(2, false)
        window.idleUntil { false }
        pager.setCurrentItem(0, false)
        assertTrue(window.idleUntil(errorRows))

        // The endpoint is restored first. Then the network is reported lost and back through two
        // connectivity broadcasts, and the news arrives after the second one with no tap.
        window.server.setUnavailable(null)
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val connectivity = shadowOf(manager)
        // The current network info is kept so it can be restored after reporting no network.
        val network = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        window.idleUntil { false }
        connectivity.setActiveNetworkInfo(network)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertTrue(window.idleUntil { news().take(2) == listOf("City council approves new park", "Rail line reopens after repairs") })
    }

    @Test
    fun aCategoryTurnedOffAndAnotherMovedUpInTheNewsSettingsChangeTheTabs() {
        startWithTheNewsTabs()
        openSettings(R.id.news_settings)
        window.idleUntil { destination == R.id.newsSettingsFragment }
        val categories = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val icons = listOf("Top stories", "Sport", "Money").map {
            // Icons are compared by the resource id each drawable was created from, read through
            // the Robolectric shadow, not by pixels.
            shadowOf(categories.row(R.id.category_name, it).findViewById<ImageView>(R.id.category_image).drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.ic_category_news, R.drawable.ic_category_sport, R.drawable.ic_category_money), icons)

        // Unchecking Sport turns that category off, and dragging Money onto Top stories moves it
        // first. Back in the browser the tabs are Money then Top stories, with Sport gone.
        categories.row(R.id.category_name, "Sport").findViewById<View>(R.id.check_box).performClick()
        categories.drag(categories.row(R.id.category_name, "Money"), categories.row(R.id.category_name, "Top stories"))
        backToTheBrowser()

        assertTrue(showsTabs("Money", "Top stories"))
    }

    /** Drags the row by its handle, a finger's way, up onto the [target] row. */
    private fun RecyclerView.drag(row: View, target: View) {
        // The finger goes down at the centre of the row's move handle, so the drag starts from the
        // handle and not from elsewhere in the row.
        val x = row.findViewById<View>(R.id.move_category_trigger).let { it.left + it.width / 2f }
        var y = row.top + row.height / 2f
        val top = target.top
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // Moves up a quarter of the row's height per event until the finger is above the target's
        // top. Example: a 100 px row starting at 250 with the target top at 0 goes 225, 200, and
        // so on down to 0 and then -25. Each step lays the list out again, so the rows' positions
        // are current for the next move.
        while (y > top) {
            y -= row.height / 4f
            dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0))
            layOutTall()
        }
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
        window.idleUntil { false }
    }

    @Test
    fun anotherCountryChosenFromTheFeedsHeaderReloadsTheFeedForIt() {
        startWithTheNewsTabs()
        // the feed's header: its title, then the settings button
        val texts = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, activity.getString(R.string.news_section_title), View.FIND_VIEWS_WITH_TEXT) }
        // The header is the parent with exactly two children whose second is an ImageView, and
        // that ImageView is the settings button.
        texts.map { it.parent as ViewGroup }.first { it.childCount == 2 && it.getChildAt(1) is ImageView }.getChildAt(1).performClick()
        window.idleUntil { destination == R.id.newsSettingsFragment }
        activity.findViewById<View>(R.id.speed_dial_country).performClick()
        assertTrue(countryRow("United States").isChecked())
        countryRow("Germany").performClick()
        backToTheBrowser()

        // The country change keeps the three existing tabs and appends the new country's category,
        // so that tab sits at index 3.
        assertTrue(showsTabs("Top stories", "Sport", "Money", "Leben"))
        tabLayout.getTabAt(3)!!.select()
        assertTrue(showsNews("Neuer Radweg am Fluss eröffnet"))
    }

    @Test
    fun noneChosenInTheSettingsHidesTheFeed() {
        startWithTheNewsTabs()
        openSettings(R.id.news_country)
        // None is an entry of the country list, and choosing it hides the tab layout and leaves no
        // news rows.
        countryRow("None").performClick()
        backToTheBrowser()

        assertTrue(window.idleUntil { tabLayout.visibility == View.GONE })
        assertEquals(emptyList<String>(), news())
        openSettings(R.id.news_country)
        // Reopening the country list shows that None was stored, not only applied to the feed.
        assertTrue(countryRow("None").isChecked())
    }
}
