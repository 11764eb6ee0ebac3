/*
 * Connects VpnFeature models to VpnFeatureViewHolder: the MODEL_TYPE passed to the base class
 * routes those items here, createViewHolder inflates the row layout, and bindView hands filling to
 * the holder.
 */
package com.caltarex.vpn.settings.featureslist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.di.StringProvider
import com.caltarex.rendererrecyclerview.ViewRenderer
import com.caltarex.vpn.R

class VpnFeaturesRenderer(
    context: Context,
    private val stringProvider: StringProvider,
) : ViewRenderer<VpnFeature, VpnFeatureViewHolder>(VpnFeature.MODEL_TYPE, context) {

    override fun bindView(model: VpnFeature, holder: VpnFeatureViewHolder) {
        holder.setupWith(model)
    }

    override fun createViewHolder(parent: ViewGroup?): VpnFeatureViewHolder {
        // attachToRoot is false so the RecyclerView attaches the row itself, while parent still
        // supplies layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_vpn_feature, parent, false)
        return VpnFeatureViewHolder(view, stringProvider)
    }
}
