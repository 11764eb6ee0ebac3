/*
 * Fills an inflated feature row from a VpnFeature: it sets the background and icon from drawable
 * ids and the label through StringProvider.
 */
package com.caltarex.vpn.settings.featureslist

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.di.StringProvider
import com.caltarex.vpn.R

class VpnFeatureViewHolder(
    itemView: View,
    private val stringProvider: StringProvider,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * The views are looked up by id on every bind. These ids must exist in list_item_vpn_feature,
     * or the property assignments throw on a null view.
     */
    fun setupWith(model: VpnFeature) {
        itemView.findViewById<LinearLayout>(R.id.vpn_feature_layout).background =
            ContextCompat.getDrawable(itemView.context, model.backgroundResId)
        itemView.findViewById<ImageView>(R.id.vpn_feature_icon).setImageResource(model.iconResId)
        itemView.findViewById<AppCompatTextView>(R.id.vpn_feature_name).text =
            stringProvider.getString(model.nameStringResId)
    }
}
