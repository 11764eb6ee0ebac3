/*
 * Holds the inflated separator row; no views are looked up or bound.
 */
package com.caltarex.vpn.settings.countrieslist.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
