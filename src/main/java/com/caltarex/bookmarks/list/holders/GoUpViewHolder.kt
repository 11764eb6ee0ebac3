/*
 * A holder that binds no data; toString returns a fixed class name.
 */
package com.caltarex.bookmarks.list.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GoUpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    override fun toString(): String {
        return "GoUpViewHolder"
    }
}
