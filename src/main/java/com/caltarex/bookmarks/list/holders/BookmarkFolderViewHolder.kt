/*
 * Binds a folder row by writing the bookmark's title into the row's title view; no other field of
 * the entity is shown.
 */
package com.caltarex.bookmarks.list.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.R

class BookmarkFolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun show(bookmark: BookmarkEntity) {
        // The view is looked up again on every bind rather than kept in a field.
        itemView.findViewById<TextView>(R.id.title).text = bookmark.title
    }

    override fun toString(): String {
        return "BookmarkFolderViewHolder"
    }
}
