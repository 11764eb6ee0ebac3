/*
 * Fills one country row with its name and shows the selection marker only when isSelected is true.
 */
package com.caltarex.newssettings.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.extensions.toggleVisible
import com.caltarex.news.R
import com.caltarex.newssettings.data.FeedCountry

class FeedCountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun show(feedCountry: FeedCountry) {
        itemView.findViewById<TextView>(R.id.country_name).text = feedCountry.name
        itemView.findViewById<ImageView>(R.id.selected_image_view).toggleVisible(feedCountry.isSelected)
    }
}
