/*
 * Holds a progress row view with no binding logic of its own.
 */
package com.caltarex.news.list.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
