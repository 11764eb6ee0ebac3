/*
 * Backs every VpnPreferences property with a field from the Preferences factory, keyed by a Names
 * constant and given a default. Each property is exposed by Kotlin property delegation, so every
 * read or write goes through its field.
 */
package com.caltarex.vpncore.util.preferences

import com.caltarex.common.utils.Preferences

class VpnPreferencesImpl(
    preferences: Preferences,
) : VpnPreferences {
    private val autoStartEnabledField = preferences<Boolean>(
        VpnPreferences.Names.PREFS_KEY_IS_VPN_AUTO_START_ENABLED,
        false
    )
    private val phoneWideEnabledField = preferences<Boolean>(
        VpnPreferences.Names.PREFS_KEY_IS_VPN_PHONE_WIDE_ENABLED,
        false
    )
    private val reconnectVpnField = preferences<Boolean>(
        VpnPreferences.Names.PREFS_KEY_NEED_RECONNECT_VPN,
        false
    )

    private val selectedVpnConfigField = preferences(
        VpnPreferences.Names.PREFS_KEY_SELECTED_VPN_CONFIG,
        ""
    )
    /**
     * Initializers run in declaration order, and this one calls createDefaultVpnConfig during
     * construction; the helper reads only a constant, not any field.
     */
    private val defaultVpnConfigField = preferences(
        VpnPreferences.Names.PREFS_KEY_DEFAULT_VPN_CONFIG,
        createDefaultVpnConfig()
    )

    private val recentVpnNetworkTypeField = preferences(
        VpnPreferences.Names.PREFS_KEY_RECENT_NETWORK_TYPE,
        "UNKNOWN"
    )

    private val longTapHintShownField = preferences(
        VpnPreferences.Names.PREFS_KEY_IS_LONG_TAP_HINT_SHOWN,
        false
    )

    private fun createDefaultVpnConfig(): String {
        // Yields server id, colon, host, giving fastest_server:vpn.example.
        return """${VpnPreferences.DEFAULT_VPN_SERVER_ID}:vpn.example"""
    }

    /**
     * The delegate's getValue and setValue supply the property type, here Boolean from the field's
     * type argument.
     */
    override var shouldReconnectVpn by reconnectVpnField

    override var selectedVpnConfig by selectedVpnConfigField

    override var defaultVpnConfig by defaultVpnConfigField

    override var isVpnLongTapHintShown by longTapHintShownField

    override var isVpnAutoStartEnabled by autoStartEnabledField

    override var isVpnPhoneWideEnabled by phoneWideEnabledField

    override var recentVpnNetworkType by recentVpnNetworkTypeField
}
