/*
 * Renders VpnCountry items: createViewHolder inflates the country row into a CountryViewHolder,
 * and both bindView overloads pass the model and the constructor's click callback to setupWith,
 * which fills the row and routes taps to that callback.
 */
package com.caltarex.vpn.settings.countrieslist.renderer

import android.content.Context
import com.caltarex.rendererrecyclerview.ViewRenderer
import com.caltarex.vpn.settings.countrieslist.data.VpnCountry
import com.caltarex.vpn.settings.countrieslist.viewholder.CountryViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.vpn.R

class CountryRenderer(
    context: Context,
    private val clickListener: (VpnCountry) -> Unit
) : ViewRenderer<VpnCountry, CountryViewHolder>(2, context) {

    override fun bindView(model: VpnCountry, holder: CountryViewHolder) {
        holder.setupWith(model, clickListener)
    }

    /**
     * Payloads go only to the superclass; the row is then fully rebound whatever they contain.
     */
    override fun bindView(model: VpnCountry, holder: CountryViewHolder, payloads: List<Any>) {
        super.bindView(model, holder, payloads)
        holder.setupWith(model, clickListener)
    }

    override fun createViewHolder(parent: ViewGroup?): CountryViewHolder {
        return CountryViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_vpn_country, parent, false))
    }
}
