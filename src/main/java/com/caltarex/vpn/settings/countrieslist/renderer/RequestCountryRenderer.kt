/*
 * Renders the VpnCountryRequest row, which reuses the country row layout but shows fixed content.
 * bindView ignores the model's contents and sets the bundled request icon, a string resolved
 * through stringProvider and the shared onClickListener. onViewRecycled clears that listener
 * through reset, and the next bindView sets it again.
 */
package com.caltarex.vpn.settings.countrieslist.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.caltarex.di.StringProvider
import com.caltarex.rendererrecyclerview.ViewRenderer
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrieslist.data.VpnCountryRequest
import com.caltarex.vpn.settings.countrieslist.viewholder.RequestCountryViewHolder

class RequestCountryRenderer(
    context: Context,
    private val stringProvider: StringProvider,
    private val onClickListener: View.OnClickListener
) : ViewRenderer<VpnCountryRequest, RequestCountryViewHolder>(3, context) {

    override fun bindView(model: VpnCountryRequest, holder: RequestCountryViewHolder) {
        holder.setupWith(R.drawable.ic_country_request, stringProvider.getString(R.string.vpn_server_country_request), onClickListener)
    }

    override fun onViewRecycled(item: VpnCountryRequest, holder: RequestCountryViewHolder) {
        holder.reset()
    }

    override fun createViewHolder(parent: ViewGroup?): RequestCountryViewHolder {
        // Same layout as CountryRenderer, so RequestCountryViewHolder finds its views by the same
        // ids.
        return RequestCountryViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_vpn_country, parent, false))
    }
}
