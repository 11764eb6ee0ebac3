/*
 * A selectable country row holding code, name, tier, IP and icon URL. It can also be reduced to a
 * short string for preferences.
 */
package com.caltarex.vpn.settings.countrieslist.data

import com.caltarex.rendererrecyclerview.SelectableItemModel
import com.caltarex.vpn.settings.countrieslist.VpnCountryType

class VpnCountry(
    val countryCode: String,
    val countryName: String,
    val vpnType: VpnCountryType,
    val ip: String,
    val iconUrl: String
) : SelectableItemModel {
    override val type = MODEL_TYPE_COUNTRY
    var isSelected = false

    /**
     * The interface property only reads and writes isSelected, so both names share one flag.
     */
    override var isModelSelected
        get() = isSelected
        set(value) {
            isSelected = value
        }

    override fun toString(): String {
        return "VpnCountry(countryCode='$countryCode', countryName='$countryName', vpnType=$vpnType, ip='$ip', iconUrl='$iconUrl', isSelected=$isSelected)"
    }
}

internal fun VpnCountry.toPrefsString(): String {
    return "${countryCode}:${ip}"
}
