/*
 * Binds the request row from plain values instead of a model: setupWith sets the icon resource,
 * title text and click listener on the country row views, and reset removes the listener.
 */
package com.caltarex.vpn.settings.countrieslist.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.vpn.R

class RequestCountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setupWith(@DrawableRes imageResource: Int, text: String, onClickListener: View.OnClickListener) {
        itemView.findViewById<ImageView>(R.id.vpn_country_icon).setImageResource(imageResource)
        itemView.findViewById<TextView>(R.id.vpn_country_title).text = text
        itemView.findViewById<LinearLayout>(R.id.vpn_country_layout).setOnClickListener(onClickListener)
    }

    /**
     * Called from onViewRecycled, so a recycled row holds no listener until setupWith runs again.
     */
    fun reset() {
        itemView.findViewById<LinearLayout>(R.id.vpn_country_layout).setOnClickListener(null)
    }
}
