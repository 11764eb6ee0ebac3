/*
 * Item model for one VPN feature row, holding string and drawable resource ids; MODEL_TYPE routes
 * it to VpnFeaturesRenderer.
 */
package com.caltarex.vpn.settings.featureslist

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.caltarex.rendererrecyclerview.ItemModel

class VpnFeature(
    @StringRes val nameStringResId: Int,
    @DrawableRes val backgroundResId: Int,
    @DrawableRes val iconResId: Int
) : ItemModel {
    companion object {
        const val MODEL_TYPE = 0
    }

    override val type = MODEL_TYPE
}
