/*
 * Fills a country row: setupWith sets the title, picks the icon source, toggles the check mark for
 * the selected country and installs a tap handler. getCountryIconResource chooses between a
 * bundled drawable and the model's iconUrl, and either one is loaded through Glide into the same
 * ImageView.
 */
package com.caltarex.vpn.settings.countrieslist.viewholder

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.caltarex.extensions.toggleVisible
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrieslist.data.VpnCountry
import com.bumptech.glide.Glide

class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // Bundled icon for known codes; null means the remote icon URL is used instead.
    fun getCountryIconResource(country: VpnCountry): Int? = when (country.countryCode) {
        "fastest_premium_server" -> R.drawable.ic_fastest_premium_server
        "fastest_server" -> R.drawable.ic_fastest_server
        "us" -> R.drawable.ic_us
        "gb" -> R.drawable.ic_gb
        "ca" -> R.drawable.ic_ca
        "de" -> R.drawable.ic_de
        "nl" -> R.drawable.ic_nl
        "fr" -> R.drawable.ic_fr
        "pl" -> R.drawable.ic_pl
        else -> null
    }

    fun setupWith(model: VpnCountry, clickListener: (VpnCountry) -> Unit) {
        itemView.findViewById<TextView>(R.id.vpn_country_title).text = model.countryName

        val iconResource = getCountryIconResource(model)
        // Matching is exact and case-sensitive: "de" loads R.drawable.ic_de, while "DE" or "es"
        // returns null and falls through to model.iconUrl.
        if (iconResource != null) {
            Glide.with(itemView.context)
                .load(iconResource)
                .into(itemView.findViewById<ImageView>(R.id.vpn_country_icon))
        } else {
            Glide.with(itemView.context)
                .load(model.iconUrl)
                .into(itemView.findViewById<ImageView>(R.id.vpn_country_icon))
        }

        itemView.findViewById<ImageView>(R.id.vpn_check_icon).toggleVisible(model.isSelected)

        // setOnClickListener replaces the listener from any earlier bind, so a recycled row
        // reports only its current model.
        itemView.findViewById<LinearLayout>(R.id.vpn_country_layout).setOnClickListener {
            clickListener.invoke(model)
        }
    }
}
