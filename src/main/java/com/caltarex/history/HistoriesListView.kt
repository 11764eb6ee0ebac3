/*
 * RecyclerView for history entries that edits its HistoryAdapter's items list in place, then
 * notifies the adapter and recomputes the sticky day headers. Callers set the adapter first, then
 * call initialize to add the layout manager and decorations, and then set the endless listener,
 * which reads that layout manager. Loaded pages are appended by show; entries are removed by
 * position, by a created-at range, or all at once.
 */
package com.caltarex.history

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.decorators.DividerItemDecoration
import com.caltarex.common.utils.EndlessRecyclerListener
import com.caltarex.common.utils.EndlessRecyclerOnScrollListener
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

/**
 * The history list: entries in pages under sticky day headers.
 */
class HistoriesListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private lateinit var historyAdapter: HistoryAdapter
    private lateinit var headersDecoration: StickyRecyclerHeadersDecoration

    private var endlessScrollListener: EndlessRecyclerOnScrollListener? = null

    /**
     * Keeps a typed reference so the items list can be edited, and also installs the adapter on
     * the RecyclerView.
     */
    fun setHistoryAdapter(adapter: HistoryAdapter) {
        historyAdapter = adapter
        this.adapter = adapter
    }

    /** Must run after setHistoryAdapter: the header decoration reads the adapter. */
    fun initialize() {
        layoutManager = LinearLayoutManager(context)
        headersDecoration = StickyRecyclerHeadersDecoration(historyAdapter)
        addItemDecoration(headersDecoration)
        addItemDecoration(DividerItemDecoration(context))
    }

    fun setEndlessRecyclerListener(listener: EndlessRecyclerListener) {
        // Requires initialize to have run first. Before that, layoutManager is null and the cast
        // throws.
        endlessScrollListener = EndlessRecyclerOnScrollListener(layoutManager as LinearLayoutManager, listener)
        addOnScrollListener(endlessScrollListener!!)
    }

    /** Appends a loaded page. */
    fun show(histories: List<History>) {
        // The old size is the first inserted position. For example, with 10 items and a page of
        // 30, positions 10 to 39 are announced.
        val last = historyAdapter.items.size
        historyAdapter.items.addAll(histories)
        historyAdapter.notifyItemRangeInserted(last, histories.size)
        // Positions have shifted, so the headers are recomputed after every change to the list.
        headersDecoration.invalidateHeaders()
    }

    fun clearAll() {
        historyAdapter.items.clear()
        historyAdapter.notifyDataSetChanged()
        headersDecoration.invalidateHeaders()
        // Does nothing when no endless listener has been set.
        endlessScrollListener?.reset()
    }

    fun removeItemsBetweenCreatedAt(start: Long, end: Long) {
        // Both bounds are inclusive: an entry whose createdAt equals start or end is also removed.
        historyAdapter.items.removeAll { it.createdAt in start..end }
        historyAdapter.notifyDataSetChanged()
        headersDecoration.invalidateHeaders()
    }

    fun removeItemAt(position: Int) {
        // An out-of-range position is ignored instead of throwing.
        if (position !in historyAdapter.items.indices) return
        historyAdapter.items.removeAt(position)
        historyAdapter.notifyItemRemoved(position)
        headersDecoration.invalidateHeaders()
    }

    fun isEmpty() = historyAdapter.items.isEmpty()
}
