/*
 * A country list item holding one country's code and display name, tagged with the country view
 * type so CountryRenderer draws it.
 */
package com.caltarex.vpn.settings.requestcountrieslist.data

import com.caltarex.rendererrecyclerview.ItemModel

class VpnCountry(
    val countryCode: String,
    val countryName: String
) : ItemModel {

    override val type: Int
        get() = MODEL_TYPE_COUNTRY

    override fun toString(): String {
        return "VpnCountry(countryCode='$countryCode', countryName='$countryName')"
    }
}
