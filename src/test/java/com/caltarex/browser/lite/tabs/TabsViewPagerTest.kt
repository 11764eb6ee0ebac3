/*
 * Builds the tabs bottom sheet layout under Robolectric: a TabsViewPager with a page of normal
 * tabs and a page of private tabs, linked to a TabLayout. Clicks, closes, pass code taps and page
 * scroll events all go to one host object, which records each callback as a string in events.
 * Tests then assert on the ordered list of what the pages and the pager reported. Each test builds
 * the screen anew through tabsScreen, which ends by idling the main looper so the pages have their
 * cards before they are read.
 */
package com.caltarex.browser.lite.tabs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.basetabsmanager.TabManagerModel
import com.caltarex.basetabsmanager.defaultThemeColor
import com.caltarex.basetabsmanager.emptyview.PrivateEmptyViewPassCodeClickListener
import com.caltarex.basetabsmanager.getThemedAssetColor
import com.caltarex.basetabsmanager.getThemedSecondaryAssetColor
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.utils.picasso.TabsScreenshotManagerImplementation
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TabsViewPagerTest {
    /**
     * The AppCompat theme is set before setup, so the inflated TabLayout and AppCompat views are
     * created against such a theme.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar) }.setup().get()

    /** Stands where TabsFragment stands: records what the pages and the pager tell it. */
    private val events = mutableListOf<String>()
    private val host = object : TabClickListener, PrivateEmptyViewPassCodeClickListener, TabsPageScrollListener {
        override fun onTabClicked(model: TabManagerModel) { events += "open ${model.title()}" }
        override fun onTabRemoveClicked(model: TabManagerModel, adapterPosition: Int) { events += "remove ${model.title()} at $adapterPosition" }
        override fun onPassCodeClicked() { events += "passcode" }
        override fun onPageOffset(percentage: Float) { events += "offset $percentage" }
        // Each colour is logged as eight hex digits with alpha first, so an opaque colour reads as
        // ff followed by its RGB digits.
        override fun onPageScrolled(toolbarColor: Int, backgroundColor: Int) { events += "colors %08x %08x".format(toolbarColor, backgroundColor) }
        override fun onPageSelected(pageIndex: Int) { events += "page $pageIndex" }
    }

    /**
     * Builds a minimal non-private tab. Its URL and title come from the title argument, its
     * colours derive from the activity's default theme colour, and the id only shapes the
     * screenshot key.
     */
    private fun tab(id: Int, title: String) = object : TabManagerModel {
        override fun url() = "https://$title.example/"
        override fun picassoUrl() = "tabs://$id"
        override fun title() = title
        override fun touchIcon(): String? = null
        override fun themeColor() = defaultThemeColor(false, activity)
        override fun themeAssetColor() = themeColor().getThemedAssetColor(false)
        override fun themeSecondaryAssetColor() = themeColor().getThemedSecondaryAssetColor(false)
        override fun isPrivate() = false
        override val manager get() = TabsScreenshotManagerImplementation
    }

    /** The tabs screen's layout with its pager set up as TabsFragment does. */
    private fun tabsScreen(normalTabs: MutableList<TabManagerModel>, privateTabs: MutableList<TabManagerModel>): View {
        val content = activity.layoutInflater.inflate(R.layout.view_tabs_bottomsheet, null)
        activity.setContentView(content)
        val pager = content.findViewById<TabsViewPager>(R.id.pager)
        // The page order matters: index 0 is the normal list and index 1 the private one, and the
        // tests read them by those positions.
        pager.adapter = TabsViewPagerAdapter(activity, arrayOf(PagerTabsView(activity, normalTabs, false, host), PagerTabsView(activity, privateTabs, true, host)))
        content.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
        pager.setTabsPageScrollListener(host)
        // Runs the posted layout and adapter work so the views can be queried straight after.
        shadowOf(Looper.getMainLooper()).idle()
        return content
    }

    @Test
    fun theNormalPageListsItsTabsAndHandsClicksAndClosesToTheHost() {
        val content = tabsScreen(mutableListOf(tab(2, "second"), tab(1, "first")), mutableListOf())
        val tabLayout = content.findViewById<TabLayout>(R.id.tab_layout)
        // The labels come from the pager adapter's page titles through setupWithViewPager.
        assertEquals(listOf("Tabs", "Private"), (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() })

        // The first child of the normal page is read as its RecyclerView of cards, which keep the
        // order they were given: second before first.
        val cards = content.findViewById<TabsViewPager>(R.id.pager).adapter().current(0).getChildAt(0) as RecyclerView
        assertEquals(listOf("second", "first"), (0 until cards.childCount).map { cards.getChildAt(it).findViewById<TextView>(R.id.tab_title).text.toString() })
        assertEquals("https://first.example/", cards.getChildAt(1).findViewById<TextView>(R.id.tab_url).text.toString())

        // Clicking a whole card opens that tab. The close button instead reports a removal with
        // the card's adapter position, here 0 for second.
        cards.getChildAt(1).performClick()
        cards.getChildAt(0).findViewById<View>(R.id.tab_close).performClick()
        assertEquals(listOf("open first", "remove second at 0"), events.filter { it.startsWith("open") || it.startsWith("remove") })
    }

    @Test
    fun thePrivatePageWithoutTabsShowsTheEmptyViewAndTheBarsTakeItsColours() {
        val content = tabsScreen(mutableListOf(tab(1, "first")), mutableListOf())
        val pager = content.findViewById<TabsViewPager>(R.id.pager)
        events.clear()
        // Jumps to the private page without smooth scrolling. The distinct call below collapses
        // repeated scroll callbacks, leaving one page selection, a full offset of 1.0 and the
        // private page's toolbar and background colours.
        pager.setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("page 1", "offset 1.0", "colors ff2b2d3a ff2b2b33"), events.distinct())

        // With no private tabs the private page shows its empty view, while the normal page, which
        // holds a tab, has none.
        val emptyView = pager.adapter().getPrivate().emptyView!!
        assertEquals(View.VISIBLE, emptyView.visibility)
        assertEquals(null, pager.adapter().current(0).emptyView)
        events.clear()
        // Tapping the pass code label inside the empty view reaches the host's onPassCodeClicked.
        emptyView.findViewById<View>(R.id.passcode_label).performClick()
        assertEquals(listOf("passcode"), events)
    }
}
