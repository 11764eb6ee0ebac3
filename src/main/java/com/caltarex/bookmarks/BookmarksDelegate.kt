/*
 * Callback that receives the bookmark entity the user picked.
 */
package com.caltarex.bookmarks

interface BookmarksDelegate {

    fun onBookmarkSelected(bookmark: BookmarkEntity)
}
