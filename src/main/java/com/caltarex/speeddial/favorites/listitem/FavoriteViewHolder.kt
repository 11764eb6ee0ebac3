/*
 * Wraps one favorites row view for RecyclerView, with no extra state.
 */
package com.caltarex.speeddial.favorites.listitem

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FavoriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
