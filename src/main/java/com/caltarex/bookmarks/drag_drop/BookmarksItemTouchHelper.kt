/*
 * Lets drag handling reorder items by position and read the bookmark entity at a position.
 */
package com.caltarex.bookmarks.drag_drop

import com.caltarex.bookmarks.BookmarkEntity

interface BookmarksItemTouchHelper {
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun getItemAtPosition(position: Int): BookmarkEntity
}
