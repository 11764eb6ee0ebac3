/*
 * Turns raw VpnServer records into VpnCountry list entries and resolves the name shown for a
 * server code. mapVpnServers drops records that fail validateAllFieldsNonNull, then names each one
 * through getVisibleServerName. That function maps the two fastest-server ids to localized strings
 * and otherwise looks up a country name by code. The preferences overload first takes the code
 * from the stored selected config.
 */
package com.caltarex.vpn.settings.repository

import com.caltarex.common.service.country.CountriesListProvider
import com.caltarex.di.StringProvider
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrieslist.VpnCountryType
import com.caltarex.vpn.settings.countrieslist.data.VpnCountry
import com.caltarex.vpncore.data.VpnServer
import com.caltarex.vpncore.util.preferences.VpnPreferences
import java.util.Locale

const val fastestPremiumServerId = "fastest_premium_server"
const val fastestServerId = "fastest_server"
const val typeFree = "free"

internal fun mapVpnServers(
    vpnServers: List<VpnServer>,
    stringProvider: StringProvider,
    countriesListProvider: CountriesListProvider
): List<VpnCountry> {
    return vpnServers.asSequence()
        .filter {
            it.validateAllFieldsNonNull()
        }
        .map {
            // The !! assertions here throw if server, type or address is null, so they depend on
            // the filter above having excluded such records.
            val serverName = getVisibleServerName(
                server = it.server!!,
                stringProvider = stringProvider,
                countriesListProvider = countriesListProvider
            )
            VpnCountry(
                countryCode = it.server ?: "",
                countryName = serverName,
                vpnType = it.type!!.toVpnCountryType(),
                ip = it.address!!,
                iconUrl = it.icon ?: ""
            )
        }
        .toList()
}

internal fun getVisibleServerName(
    preferences: VpnPreferences,
    stringProvider: StringProvider,
    countriesListProvider: CountriesListProvider
): String {
    return getVisibleServerName(
        server = getVpnServerCode(preferences),
        stringProvider = stringProvider,
        countriesListProvider = countriesListProvider
    )
}

internal fun getVisibleServerName(
    server: String,
    stringProvider: StringProvider,
    countriesListProvider: CountriesListProvider
): String {
    return when (server) {
        fastestServerId -> {
            stringProvider.getString(R.string.vpn_country_fastest_server)
        }
        fastestPremiumServerId -> {
            stringProvider.getString(R.string.vpn_country_fastest_premium_server)
        }
        else -> {
            // The code is lowercased before the lookup, so "DE" is looked up as "de". If the
            // lookup returns an empty string, the original code is shown, so an unknown "XX"
            // displays as "XX".
            countriesListProvider.getCountryNameByCode(server.lowercase(Locale.ROOT)).ifEmpty { server }
        }
    }
}

internal fun getVpnServerCode(vpnPreferences: VpnPreferences): String {
    // The code is the text before the first colon: "abc:def" gives "abc", a value with no colon is
    // returned whole, and an empty config yields an empty code.
    return vpnPreferences.selectedVpnConfig
        .split(":")
        .firstOrNull() ?: ""
}

private fun String.toVpnCountryType(): VpnCountryType {
    return when (this) {
        typeFree -> VpnCountryType.FREE
        else -> VpnCountryType.PREMIUM
    }
}
