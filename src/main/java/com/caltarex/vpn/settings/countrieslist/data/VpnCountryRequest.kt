/*
 * Stateless row model for the country-request entry; as an object, one instance serves every list.
 */
package com.caltarex.vpn.settings.countrieslist.data

import com.caltarex.rendererrecyclerview.ItemModel

object VpnCountryRequest : ItemModel {
    override val type: Int = MODEL_TYPE_COUNTRY_REQUEST
}
