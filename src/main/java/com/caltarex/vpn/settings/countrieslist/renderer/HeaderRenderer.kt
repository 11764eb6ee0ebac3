/*
 * Renders VpnCountryHeader section titles: createViewHolder inflates the header row into a
 * HeaderViewHolder, and bindView passes the model together with the shared premiumStarDrawable to
 * its setupWith.
 */
package com.caltarex.vpn.settings.countrieslist.renderer

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.rendererrecyclerview.ViewRenderer
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrieslist.data.VpnCountryHeader
import com.caltarex.vpn.settings.countrieslist.viewholder.HeaderViewHolder

class HeaderRenderer(
    context: Context,
    private val premiumStarDrawable: Drawable?
) : ViewRenderer<VpnCountryHeader, HeaderViewHolder>(0, context) {

    override fun bindView(model: VpnCountryHeader, holder: HeaderViewHolder) {
        holder.setupWith(model, premiumStarDrawable)
    }

    override fun createViewHolder(parent: ViewGroup?): HeaderViewHolder {
        return HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_vpn_country_header, parent, false))
    }
}
