/*
 * Turns ItemTouchHelper drag callbacks into adapter moves and ViewDragEvents notifications for the
 * favorites grid. A drag begins in onSelectedChanged, which records the dragged position in the
 * shared companion field and switches drag mode on. Each step over a target first asks events
 * whether the drop is allowed, then reorders the adapter. clearView resets the position to -1,
 * restores the cell's scale and switches drag mode off.
 */
package com.caltarex.speeddial.favorites

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag-only touch helper for the favorites grid: drags start from the adapter (startDrag), never
 * from a long press, and only for holders the adapter lets move.
 */
class SimpleItemTouchHelperCallback(
    private val adapter: ItemTouchHelperAdapter,
    private val events: ViewDragEvents
) : ItemTouchHelper.Callback() {

    /**
     * One field for the whole class holds the adapter position of the holder being dragged, or -1
     * when no drag is running; onSelectedChanged sets it and clearView resets it.
     */
    companion object {
        var currentDraggedItemPosition: Int = -1
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    /**
     * A holder the adapter refuses gets zero flags, so ItemTouchHelper never picks it up; any
     * other holder may move in all four directions, which lets it cross both rows and columns of
     * the grid, and no swipe direction is given.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (!adapter.canDragHolder(viewHolder)) {
            return makeMovementFlags(0, 0)
        }
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return events.canDropOver(current, target)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper that the move was applied, so it goes on tracking
        // the holder from its new slot.
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        events.onItemMoved()
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Only the start of a drag is handled here; when the drag ends this is called with a null
        // holder, and that case is left to clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            currentDraggedItemPosition = viewHolder.adapterPosition
            events.onDragModeChanged(true)
            events.toggleAddFavorite(true)
        }
    }

    /**
     * Runs when the drag ends or is cancelled. The scale is reset by layout position, which is the
     * cell's place on screen after any moves.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        currentDraggedItemPosition = -1
        events.setNormalScaleForDraggedItem(viewHolder.layoutPosition)
        events.onDragModeChanged(false)
    }
}
