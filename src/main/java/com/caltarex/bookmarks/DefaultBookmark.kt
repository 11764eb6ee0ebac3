/*
 * Gson model of a server-supplied default bookmark that converts to a BookmarkEntity, using the
 * url as its title when no title is given.
 */
package com.caltarex.bookmarks

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DefaultBookmark {
    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("url")
    var url: String? = null

    fun toBookmarkEntity(): BookmarkEntity? {
        // A null url yields null, so callers must skip those entries.
        url?.let {
            val bookmarkTitle = title ?: it
            return BookmarkEntity(bookmarkTitle, it, url, System.currentTimeMillis(), false, null)
        }

        return null
    }
}
