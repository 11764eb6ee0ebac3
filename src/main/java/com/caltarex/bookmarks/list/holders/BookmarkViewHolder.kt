/*
 * Binds a bookmark row: the title, a URL label and an icon loaded through Picasso. The label is
 * the search string resource for Google CSE URLs and the URL's authority otherwise. On each bind
 * the icon is cleared and any pending request is cancelled before a new load starts, so a recycled
 * row does not keep the previous bookmark's image.
 */
package com.caltarex.bookmarks.list.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.caltarex.bookmarks.BookmarkEntity
import com.caltarex.bookmarks.R
import com.caltarex.common.extensions.createStableKey
import com.caltarex.common.utils.getAuthority
import com.caltarex.common.utils.isGoogleCseUrl
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

class BookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun getUrlLabel(entity: BookmarkEntity): String {
        return if (isGoogleCseUrl(entity.url)) {
            itemView.context.getString(R.string.title_search)
        } else {
            // A null authority shows as an empty label.
            getAuthority(entity.url).orEmpty()
        }
    }

    fun show(bookmark: BookmarkEntity) {
        itemView.findViewById<RoundedImageView>(R.id.icon).setImageBitmap(null)
        itemView.findViewById<TextView>(R.id.title).text = bookmark.title
        val label = getUrlLabel(bookmark)
        itemView.findViewById<TextView>(R.id.url).text = label

        val targetUri = "alohaRemoteImage:${bookmark.icon}"
        // When icon is null, the URI, which then ends in "null", serves as the cache key instead.
        val iconStableKey = bookmark.icon ?: targetUri

        with(Picasso.with(itemView.context)) {
            // Cancelling first stops an older load for this recycled view from finishing after the
            // new one.
            cancelRequest(itemView.findViewById<RoundedImageView>(R.id.icon))
            load(targetUri)
                .stableKey(iconStableKey.createStableKey())
                .placeholder(R.drawable.ic_bookmarks_placeholder)
                .error(R.drawable.ic_bookmarks_placeholder)
                .into(itemView.findViewById<RoundedImageView>(R.id.icon))
        }
    }

    override fun toString(): String {
        return "BookmarkViewHolder"
    }
}
