/*
 * Sorts VPN countries into free and premium kinds; every VpnCountry carries one of them as
 * vpnType.
 */
package com.caltarex.vpn.settings.countrieslist

enum class VpnCountryType {
    FREE,
    PREMIUM
}
