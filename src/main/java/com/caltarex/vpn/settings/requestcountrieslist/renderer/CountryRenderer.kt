/*
 * Builds and binds country rows. It registers for MODEL_TYPE_COUNTRY, inflates the row layout for
 * each new view holder, and hands every VpnCountry, together with the one click callback given at
 * construction, to CountryViewHolder.setupWith.
 */
package com.caltarex.vpn.settings.requestcountrieslist.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.rendererrecyclerview.ViewRenderer
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.requestcountrieslist.data.MODEL_TYPE_COUNTRY
import com.caltarex.vpn.settings.requestcountrieslist.data.VpnCountry
import com.caltarex.vpn.settings.requestcountrieslist.viewholder.CountryViewHolder

class CountryRenderer(
    context: Context,
    private val clickListener: (VpnCountry) -> Unit
) : ViewRenderer<VpnCountry, CountryViewHolder>(MODEL_TYPE_COUNTRY, context) {

    override fun createViewHolder(parent: ViewGroup?): CountryViewHolder {
        // The row is inflated with attachToRoot false, so the list adds it to its parent itself
        // while the parent still supplies layout params.
        return CountryViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.list_item_request_vpn_country, parent, false)
        )
    }

    override fun bindView(model: VpnCountry, holder: CountryViewHolder) {
        holder.setupWith(model, clickListener)
    }

    /**
     * Payload rebinds ignore the payload contents and redo the whole row, so a partial update
     * costs the same as a full bind.
     */
    override fun bindView(model: VpnCountry, holder: CountryViewHolder, payloads: List<Any>) {
        super.bindView(model, holder, payloads)
        holder.setupWith(model, clickListener)
    }
}
