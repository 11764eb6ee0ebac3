/*
 * A RecyclerView that owns a BookmarksAdapter and offers list edits (append a page, insert,
 * update, remove, clear), each of which mutates the adapter's items and sends the matching notify
 * call. Setup in init wires a linear layout, a divider decoration and an ItemTouchHelper whose
 * callback receives this view as its drag-events target. onItemMoved publishes the resulting order
 * on itemsMovedSubject. Paging comes from an optional endless scroll listener that callers install
 * with setEndlessRecyclerListener and reset when a new folder starts loading.
 */
package com.caltarex.bookmarks.list

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.drag_drop.BookmarkViewDragEvents
import com.caltarex.bookmarks.drag_drop.BookmarksTouchHelperCallback
import com.caltarex.common.decorators.DividerItemDecoration
import com.caltarex.common.utils.EndlessRecyclerListener
import com.caltarex.common.utils.EndlessRecyclerOnScrollListener
import com.crashlytics.android.Crashlytics
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList

class BookmarksListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs),
    BookmarkViewDragEvents {
    var bookmarkAdapter: BookmarksAdapter = BookmarksAdapter(context)
    /**
     * Receives a new list holding the same entity objects, so later drags do not reorder a list a
     * subscriber already holds.
     */
    val itemsMovedSubject: PublishSubject<List<BookmarkEntity>> = PublishSubject.create()

    private lateinit var touchHelper: ItemTouchHelper

    private var endlessScrollListener: EndlessRecyclerOnScrollListener? = null

    init {
        // isInEditMode is true in the layout editor preview; there no adapter, layout manager or
        // touch helper is set, so touchHelper stays uninitialised.
        if (!isInEditMode) {
            this.adapter = bookmarkAdapter
            this.layoutManager = LinearLayoutManager(context)

            val callback: ItemTouchHelper.Callback = BookmarksTouchHelperCallback(bookmarkAdapter, this)
            touchHelper = ItemTouchHelper(callback)
            touchHelper.attachToRecyclerView(this)

            addItemDecoration(DividerItemDecoration(context))
        }
    }

    fun add(newBookmark: BookmarkEntity?) {
        if(newBookmark != null){
            // A leading go-up row stays pinned at the top: with it present a new bookmark lands at
            // index 1, otherwise at 0.
            val indexToInsert = if (bookmarkAdapter.items.firstOrNull()?.isGoUpFolder == true) 1 else 0
            bookmarkAdapter.items.add(indexToInsert, newBookmark)
            bookmarkAdapter.notifyItemInserted(indexToInsert)
            smoothScrollToPosition(indexToInsert)
        }
    }

    fun clear() {
        bookmarkAdapter.items.clear()
        bookmarkAdapter.notifyDataSetChanged()
    }

    fun getItem(position: Int) = bookmarkAdapter.items[position]

    fun isEmpty() = bookmarkAdapter.items.isEmpty()

    override fun onItemMoved() {
        invalidateItemDecorations()
        itemsMovedSubject.onNext(ArrayList(bookmarkAdapter.items))
    }

    fun onNewFolderLoadStarted() {
        // Does nothing until setEndlessRecyclerListener has run.
        endlessScrollListener?.reset()
    }

    fun remove(position: Int) {
        // An out-of-range position makes removeAt throw; the exception is logged, no notify is
        // sent, and the logging call has its own try so a failure there cannot escape.
        try {
            bookmarkAdapter.items.removeAt(position)
            bookmarkAdapter.notifyItemRemoved(position)
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (ignored: Exception) {}

            e.printStackTrace()
        }
    }

    fun setEndlessRecyclerListener(listener: EndlessRecyclerListener) {
        // Relies on the LinearLayoutManager installed in init.
        endlessScrollListener = EndlessRecyclerOnScrollListener(layoutManager as LinearLayoutManager, listener)
        addOnScrollListener(endlessScrollListener!!)
    }

    fun show(bookmarkList: List<BookmarkEntity>) {
        // An empty adapter takes a fresh copy of the list and redraws everything; otherwise the
        // list is appended as the next page and only the new range is announced, e.g. 20 existing
        // plus 10 new notifies positions 20 to 29.
        if (bookmarkAdapter.items.isEmpty()) {
            bookmarkAdapter.items = bookmarkList.toMutableList()
            bookmarkAdapter.notifyDataSetChanged()
        } else {
            val last = bookmarkAdapter.items.size
            bookmarkAdapter.items.addAll(bookmarkList)
            bookmarkAdapter.notifyItemRangeInserted(last, bookmarkList.size)
        }
    }

    fun startDrag(holder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(holder)
    }

    fun update(position: Int, bookmark: BookmarkEntity) {
        // Copies only title, url and icon into the held entity, keeping its id and placementIndex;
        // an invalid position throws from the index lookup.
        val existing = bookmarkAdapter.items[position]
        existing.title = bookmark.title
        existing.url = bookmark.url
        existing.icon = bookmark.icon

        adapter?.notifyItemChanged(position)
    }

    fun remove(bookmark: BookmarkEntity){
        // Matches by id rather than by reference, so a separately loaded copy of the entity can
        // remove its row; with no match nothing happens.
        bookmarkAdapter.items.withIndex().find { it.value.id == bookmark.id }?.index?.let {
            remove(it)
        }
    }

    fun update(bookmark: BookmarkEntity){
        // Uses the same id lookup as remove and edits the stored entity in place, as
        // update(position) does.
        bookmarkAdapter.items.withIndex().find { it.value.id == bookmark.id }?.index?.let { position ->
            if(position >= 0 && position < bookmarkAdapter.items.size){
                val existing = bookmarkAdapter.items[position]
                existing.title = bookmark.title
                existing.url = bookmark.url
                existing.icon = bookmark.icon

                adapter?.notifyItemChanged(position)
            }
        }
    }
}
