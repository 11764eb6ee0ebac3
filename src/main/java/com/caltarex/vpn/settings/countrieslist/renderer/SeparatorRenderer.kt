/*
 * Renders VpnCountrySeparator items as a plain divider row, inflated from the separator layout
 * into a SeparatorViewHolder.
 */
package com.caltarex.vpn.settings.countrieslist.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.rendererrecyclerview.ViewRenderer
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrieslist.data.VpnCountrySeparator
import com.caltarex.vpn.settings.countrieslist.viewholder.SeparatorViewHolder

class SeparatorRenderer(context: Context) : ViewRenderer<VpnCountrySeparator, SeparatorViewHolder>(1, context) {

    /**
     * Nothing to bind: the separator row shows no model data, so every instance looks the same.
     */
    override fun bindView(model: VpnCountrySeparator, holder: SeparatorViewHolder) = Unit

    override fun createViewHolder(parent: ViewGroup?): SeparatorViewHolder {
        return SeparatorViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_vpn_country_separator, parent, false))
    }
}
