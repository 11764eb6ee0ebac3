/*
 * Base screen for browsing history: it shows pages of entries from a presenter, lets the user
 * open, bookmark or delete single entries, and clears ranges of history from a toolbar menu. The
 * presenter gets this fragment as its view in onViewCreated and loads page 0 in onActivityCreated.
 * It loads further pages through onLoadMore, and its results arrive through the HistoriesView
 * callbacks that update the list. An empty-state layout replaces the list once it becomes empty
 * and switches between portrait and landscape constraint sets. Both bottom-sheet menus share one
 * dialog field, so onStop can dismiss whichever is open. Subclasses supply the presenter, delegate
 * and event logger.
 */
package com.caltarex.history

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.caltarex.common.extensions.addTo
import com.caltarex.common.utils.EndlessRecyclerListener
import com.caltarex.common.view.BaseFragment
import com.caltarex.extensions.gone
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.visible
import com.caltarex.loggers.implmentation.SettingsEventLogger
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder
import com.github.rubensousa.bottomsheetbuilder.BottomSheetItemClickListener
import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog
import com.github.rubensousa.bottomsheetbuilder.items.BottomSheetMenuItem
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

abstract class AbstractHistoryFragment : BaseFragment(), HistoriesView, EndlessRecyclerListener, BottomSheetItemClickListener {

    private lateinit var historyAdapter: HistoryAdapter

    private var contextMenuDialog: BottomSheetMenuDialog? = null

    abstract val settingsEventLogger: SettingsEventLogger

    /**
     * Both constraint sets stay empty until initConstraintSets runs, so updateEmptyViewLayout must
     * not be called before it.
     */
    private val portraitConstraints = ConstraintSet()
    private val landscapeConstraints = ConstraintSet()

    private fun updateEmptyViewLayout(isLandscape: Boolean) {
        // Landscape left-aligns the description text, while portrait centres it.
        view?.findViewById<TextView>(R.id.empty_history_description)?.gravity = if (isLandscape) Gravity.START else Gravity.CENTER_HORIZONTAL
        val emptyHistoryView = requireView().findViewById<ConstraintLayout>(R.id.empty_history_view)
        // With a 1 ms duration, the bounds change caused by the constraint swap completes almost
        // immediately.
        TransitionManager.beginDelayedTransition(emptyHistoryView, ChangeBounds().also { it.duration = 1 })
        if (isLandscape) {
            landscapeConstraints
        } else {
            portraitConstraints
        }.applyTo(requireView().findViewById<ConstraintLayout>(R.id.empty_history_view))
    }

    private fun showClearHistoryMenu() {
        // The dialog is kept in the field so that onStop dismisses the clear-history menu too.
        contextMenuDialog = BottomSheetBuilder(activity, view?.findViewById<CoordinatorLayout>(R.id.coordinator_layout))
                .setMode(BottomSheetBuilder.MODE_LIST)
                .setBackgroundColor(android.R.color.white)
                .setMenu(R.menu.history_item_context_menu)
                .setItemClickListener(this)
                .createDialog()

        // The dialog is only shown while an activity is attached and not finishing; otherwise it
        // is still created and kept in the field.
        if (activity != null && (activity?.isFinishing == false)) {
            contextMenuDialog?.show()
        }
    }

    abstract val historyPresenter: HistoryPresenter

    abstract val historiesDelegate: HistoriesDelegate

    private fun initConstraintSets() {
        // The portrait set copies the empty view as currently inflated, while the landscape set is
        // read from the include_history_empty_view_land layout.
        portraitConstraints.clone(requireView().findViewById<ConstraintLayout>(R.id.empty_history_view))
        landscapeConstraints.clone(requireView().findViewById<ConstraintLayout>(R.id.empty_history_view).context, R.layout.include_history_empty_view_land)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(getString(R.string.history_screen_title))

        initConstraintSets()

        // Page 0 is the first page; later pages come from onLoadMore.
        historyPresenter.loadHistories(0)

        // Orientation here comes from the isPortrait extension on the application context, whereas
        // onConfigurationChanged reads it from the new configuration.
        val isLandscape = !requireContext().applicationContext.isPortrait
        updateEmptyViewLayout(isLandscape)
    }

    override fun onBottomSheetItemClick(menuItem: BottomSheetMenuItem) {
        when (menuItem.id) {
            // Ranges are given in milliseconds: one hour is 3,600,000 and seven days is
            // 604,800,000.
            R.id.action_delete_last_hour -> historyPresenter.deleteHistories(TimeUnit.HOURS.toMillis(1))
            R.id.action_delete_today -> historyPresenter.deleteForToday()
            R.id.action_delete_last_week -> historyPresenter.deleteHistories(TimeUnit.DAYS.toMillis(7))
            R.id.action_delete_whole_time -> historyPresenter.deleteAll()
        }
        // The clear-history event is sent for every item click, whichever id was chosen.
        settingsEventLogger.sendClearHistoryEvent()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        updateEmptyViewLayout(isLandscape)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.activity_history, container, false)

    override fun onDeleteAll() {
        view?.findViewById<HistoriesListView>(R.id.histories_list_view)?.clearAll()
        updateEmptyHistoryVisibility()
    }

    override fun onHistoriesLoaded(histories: List<History>) {
        // An empty page does not hide entries already shown; it only checks whether the list as a
        // whole is now empty.
        if (histories.isEmpty()) {
            updateEmptyHistoryVisibility()
        } else {
            view?.findViewById<ConstraintLayout>(R.id.empty_history_view)?.gone()
            view?.findViewById<HistoriesListView>(R.id.histories_list_view)?.show(histories)
            // The clear action is shown again once there are entries, undoing what
            // updateEmptyHistoryVisibility hides.
            toolbar?.menu?.findItem(com.caltarex.common.R.id.action_clear)?.isVisible = true
        }
    }

    override fun onHistoryDeleted(start: Long, end: Long) {
        view?.findViewById<HistoriesListView>(R.id.histories_list_view)?.removeItemsBetweenCreatedAt(start, end)
        // Every deletion path rechecks the empty state afterwards, so the placeholder appears when
        // the last entry goes.
        updateEmptyHistoryVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore(page: Int) {
        historyPresenter.loadHistories(page)
    }

    override fun onStart() {
        super.onStart()
        historyPresenter.onStart(this)
    }

    /**
     * Whichever menu was opened last is stored in the field and is dismissed here.
     */
    override fun onStop() {
        if (contextMenuDialog?.isShowing == true) {
            contextMenuDialog?.dismiss()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // historyAdapter is lateinit and subscribeToObservables reads its subjects, so that method
        // fails if it runs before this assignment.
        historyAdapter = HistoryAdapter(activity!!)

        requireView().findViewById<HistoriesListView>(R.id.histories_list_view).setHistoryAdapter(historyAdapter)
        requireView().findViewById<HistoriesListView>(R.id.histories_list_view).initialize()
        requireView().findViewById<HistoriesListView>(R.id.histories_list_view).setEndlessRecyclerListener(this)
        // The presenter must have its view before onActivityCreated asks it to load the first
        // page.
        historyPresenter.view = this

        super.onViewCreated(view, savedInstanceState)
        toolbar?.inflateMenu(R.menu.history_menu)
        // The clear item takes its title from this string, replacing whatever title the inflated
        // menu gave it.
        toolbar?.menu?.findItem(com.caltarex.common.R.id.action_clear)?.title = getString(R.string.history_clear_menu)
        toolbar?.setNavigationIcon(R.drawable.ic_history_close_downloads)
    }

    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)
        // Opening an entry hands it to the delegate and then leaves the history screen with a back
        // press.
        compositeDisposable.addAll(historyAdapter.historyClickSubject.subscribe {
            historiesDelegate.openHistory(it)
            activity?.onBackPressed()
        }, historyAdapter.historyContextMenuSubject.subscribe {
            // Context-menu events carry a pair made of the list position and the history entry.
            showContextMenu(it.first, it.second)
        })

        toolbar?.let {
            // Every toolbar menu item click opens the clear-history menu, whatever item was
            // tapped.
            RxToolbar.itemClicks(it).subscribe {
                showClearHistoryMenu()
            }.addTo(compositeDisposable)
        }
    }

    override fun onHistoryDeleted(position: Int) {
        view?.findViewById<HistoriesListView>(R.id.histories_list_view)?.removeItemAt(position)
        updateEmptyHistoryVisibility()
    }

    private fun updateEmptyHistoryVisibility() {
        val histories = view?.findViewById<HistoriesListView>(R.id.histories_list_view)

        // Only the switch to the empty state happens here; the empty view is hidden again only in
        // onHistoriesLoaded.
        if (histories?.isEmpty() == true) {
            view?.findViewById<ConstraintLayout>(R.id.empty_history_view)?.visible()
            toolbar?.menu?.findItem(com.caltarex.common.R.id.action_clear)?.isVisible = false
        }
    }

    private fun showContextMenu(position: Int, history: History) {
        contextMenuDialog = BottomSheetBuilder(activity, view?.findViewById<CoordinatorLayout>(R.id.coordinator_layout))
                .setMenu(R.menu.history_context_menu)
                .setItemClickListener(object : BottomSheetItemClickListener {
                    override fun onBottomSheetItemClick(item: BottomSheetMenuItem) {
                        when (item.id) {
                            // The position and history captured when this menu was built are what
                            // the bookmark and delete actions act on.
                            R.id.action_add_to_bookmarks -> historiesDelegate.moveHistoryToBookmarks(history)
                            R.id.action_delete -> historyPresenter.delete(position, history)
                        }
                    }
                })
                .createDialog()

        if (activity != null && (activity?.isFinishing == false)) {
            contextMenuDialog?.show()
        }

    }
}
