/*
 * Section header row in the countries list, holding a title and whether the section is premium.
 */
package com.caltarex.vpn.settings.countrieslist.data

import com.caltarex.rendererrecyclerview.ItemModel

class VpnCountryHeader(
    val name: String,
    val isPremium: Boolean
) : ItemModel {
    override val type: Int = MODEL_TYPE_HEADER
}
