/*
 * Builds the flat row list for the server picker from already mapped VpnCountry entries. A
 * non-premium user gets a free header, the free servers, a separator and a premium header before
 * the premium servers. A premium user sees only the premium servers. A request row ends the list
 * in both cases, so even empty input produces header or request rows.
 */
package com.caltarex.vpn.settings.repository

import com.caltarex.di.StringProvider
import com.caltarex.rendererrecyclerview.ItemModel
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrieslist.VpnCountryType
import com.caltarex.vpn.settings.countrieslist.data.VpnCountry
import com.caltarex.vpn.settings.countrieslist.data.VpnCountryHeader
import com.caltarex.vpn.settings.countrieslist.data.VpnCountryRequest
import com.caltarex.vpn.settings.countrieslist.data.VpnCountrySeparator

internal class VpnServersToItemModelsTransformer(
    private val stringProvider: StringProvider
) {
    fun transformToItemModelsList(
        vpnServers: List<VpnCountry>,
        selectedItemCountryCode: String,
        isPremiumUser: Boolean
    ): List<ItemModel> {
        return buildList {

            // Premium users skip this whole block, so their list starts directly with premium
            // entries and has no headers or separator.
            if (!isPremiumUser) {
                add(VpnCountryHeader(stringProvider.getString(R.string.vpn_server_country_free), isPremium = false))

                vpnServers.asSequence()
                    .filter { it.vpnType == VpnCountryType.FREE }
                    .map {
                        // The flag is set on the caller's own VpnCountry objects, which are added
                        // as they are, and it is never cleared here; entries keep their input
                        // order.
                        if (it.countryCode == selectedItemCountryCode) {
                            it.isSelected = true
                        }
                        it
                    }
                    .toList()
                    .run { addAll(this) }

                add(VpnCountrySeparator)
                add(VpnCountryHeader(stringProvider.getString(R.string.vpn_server_country_premium), isPremium = true))
            }

            vpnServers.asSequence()
                .filter { it.vpnType == VpnCountryType.PREMIUM }
                .map {
                    if (it.countryCode == selectedItemCountryCode) {
                        it.isSelected = true
                    }
                    it
                }
                .toList()
                .run { addAll(this) }

            // Added last for both user types, so the request row always follows the premium
            // section.
            add(VpnCountryRequest)
        }
    }
}
