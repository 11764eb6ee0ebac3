/*
 * Lets an ItemTouchHelper reorder bookmark rows by dragging. Each step over another row goes to
 * the adapter as a pair of adapter positions. When the dragged row is let go, the events object is
 * told once.
 */
package com.caltarex.bookmarks.drag_drop

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical drag only, started by the list itself (startDrag); the go-up row does not move.
 */
class BookmarksTouchHelperCallback(
    private val adapter: BookmarksItemTouchHelper,
    private val events: BookmarkViewDragEvents
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (adapter.getItemAtPosition(viewHolder.adapterPosition).isGoUpFolder) return 0
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move took effect, so the drag goes on from the
        // new position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // clearView runs when a drag ends, so onItemMoved fires once per finished drag, not once
        // per step; super restores the row's view first.
        events.onItemMoved()
    }
}
