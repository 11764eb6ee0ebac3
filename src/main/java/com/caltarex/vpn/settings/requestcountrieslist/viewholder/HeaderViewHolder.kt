/*
 * A plain view holder for the header row; it keeps no references beyond the item view.
 */
package com.caltarex.vpn.settings.requestcountrieslist.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HeaderViewHolder : RecyclerView.ViewHolder {

    constructor(itemView: View) : super(itemView)
}
