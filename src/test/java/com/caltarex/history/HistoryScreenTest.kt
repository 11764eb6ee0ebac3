package com.caltarex.history

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.room.Room
import com.caltarex.browser.lite.domain.db.RoomDataSource
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.loggers.implmentation.SettingsEventLogger
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RoomDataSource::class.java).allowMainThreadQueries().build()
    private val repository = db.historyDao()
    private val removed = PublishSubject.create<Unit>().also { it.subscribe { removals++ } }
    private var removals = 0
    private val opened = mutableListOf<History>()
    private val now = System.currentTimeMillis()
    private val threeDaysAgo = now - TimeUnit.DAYS.toMillis(3)

    /** The history screen as the app's concrete one sets it up, with the host's delegate. */
    class TestHistoryFragment(override val historyPresenter: HistoryPresenter, override val historiesDelegate: HistoriesDelegate) : AbstractHistoryFragment() {
        override val settingsEventLogger = SettingsEventLogger(AmplitudeLoggerSingleton.get())
    }

    @After fun closeDb() = db.close()

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /** Pages visited as the browser records them, then the history screen opened. */
    private fun openScreen(): HistoriesListView {
        val visits = CustomHistoryQuery(repository)
        visits.addHistory("Old", "https://old.example/", threeDaysAgo, false)
        visits.addHistory("Yesterday", "https://yesterday.example/", now - TimeUnit.DAYS.toMillis(1), false)
        visits.addHistory("Morning", "https://morning.example/", now - 2, false)
        visits.addHistory("Private", "https://private.example/", now, true)
        visits.addHistory("Latest", "https://latest.example/", now, false)
        val delegate = object : HistoriesDelegate {
            override fun openHistory(history: History) { opened += history }
            override fun moveHistoryToBookmarks(history: History) {}
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = TestHistoryFragment(HistoryPresenter(repository, removed), delegate)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<HistoriesListView>(R.id.histories_list_view)
        idleUntil { list.adapter!!.itemCount == 4 && list.childCount == 4 }
        return list
    }

    private fun titles(list: HistoriesListView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }

    private fun chooseInSheet(item: String) {
        val sheet = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)
        val rows = (sheet.getChildAt(0) as ViewGroup).let { rows -> (0 until rows.childCount).map { rows.getChildAt(it) as TextView } }
        rows.first { it.text == item }.performClick()
    }

    @Test
    fun entriesAreShownUnderDayHeadersNewestFirst() {
        val list = openScreen()
        val headers = list.getItemDecorationAt(0) as StickyRecyclerHeadersDecoration

        assertEquals(listOf("Latest", "Morning", "Yesterday", "Old"), titles(list))
        assertEquals(listOf("Today", "Today", "Yesterday", SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(threeDaysAgo)),
            (0 until 4).map { (headers.getHeaderView(list, it) as TextView).text.toString() })
    }

    @Test
    fun deletingAnEntryRemovesItFromListAndDatabase() {
        val list = openScreen()

        list.getChildAt(1).performLongClick()
        chooseInSheet("Delete")
        idleUntil { list.adapter!!.itemCount == 3 }

        assertEquals(listOf("Latest", "Yesterday", "Old"), titles(list))
        assertEquals(listOf("Latest", "Yesterday", "Old"), repository.findAllOrderByCreatedAt(0).map { it.title })
    }

    @Test
    fun clearingTodayLeavesOlderDaysAndTellsTheSpeedDial() {
        val list = openScreen()
        val toolbar = (list.rootView.findViewById<androidx.appcompat.widget.Toolbar>(com.caltarex.common.R.id.toolbar))

        toolbar.menu.performIdentifierAction(com.caltarex.common.R.id.action_clear, 0)
        chooseInSheet("Today")
        idleUntil { removals == 1 && list.adapter!!.itemCount == 2 }

        assertEquals(listOf("Yesterday", "Old"), titles(list))
        assertEquals(listOf("Yesterday", "Old"), repository.findAllOrderByCreatedAt(0).map { it.title })
    }

    @Test
    fun openingAnEntryHandsItToTheBrowser() {
        val list = openScreen()

        list.getChildAt(2).performClick()

        assertEquals(listOf("https://yesterday.example/"), opened.map { it.url })
    }
}
