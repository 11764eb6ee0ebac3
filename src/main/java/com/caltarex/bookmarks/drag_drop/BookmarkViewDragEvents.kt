/*
 * Single callback telling a view that a dragged item has been moved.
 */
package com.caltarex.bookmarks.drag_drop

interface BookmarkViewDragEvents {
    fun onItemMoved()
}
