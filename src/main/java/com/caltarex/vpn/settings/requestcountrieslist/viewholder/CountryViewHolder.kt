/*
 * Fills a country row with its name and sends a click anywhere on the row to the callback passed
 * in by CountryRenderer.
 */
package com.caltarex.vpn.settings.requestcountrieslist.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.requestcountrieslist.data.VpnCountry

class CountryViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * This runs on every bind, so the click listener is replaced each time and reports the model
     * currently shown rather than one left over from a recycled row.
     */
    fun setupWith(model: VpnCountry, clickListener: (VpnCountry) -> Unit) {
        itemView.findViewById<TextView>(R.id.country_name).text = model.countryName

        itemView.findViewById<ConstraintLayout>(R.id.request_country_layout).setOnClickListener {
            clickListener(model)
        }
    }
}
