/*
 * Renders the header row for MODEL_TYPE_HEADER by inflating a fixed header layout, with no model
 * data bound into it.
 */
package com.caltarex.vpn.settings.requestcountrieslist.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.rendererrecyclerview.ViewRenderer
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.requestcountrieslist.data.MODEL_TYPE_HEADER
import com.caltarex.vpn.settings.requestcountrieslist.data.VpnCountryRequestHeader
import com.caltarex.vpn.settings.requestcountrieslist.viewholder.HeaderViewHolder

class HeaderRenderer(context: Context) : ViewRenderer<VpnCountryRequestHeader, HeaderViewHolder>(
    MODEL_TYPE_HEADER,
    context
) {

    override fun createViewHolder(parent: ViewGroup?): HeaderViewHolder {
        return HeaderViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.list_item_request_vpn_country_header, parent, false)
        )
    }

    /**
     * Left empty because the header layout is static and VpnCountryRequestHeader carries no data
     * beyond its type.
     */
    override fun bindView(model: VpnCountryRequestHeader, holder: HeaderViewHolder) { }
}
