/*
 * Defines the VPN settings contract: the storage keys in Names, the default server ids in the
 * companion, and the mutable properties an implementation persists under those keys.
 */
package com.caltarex.vpncore.util.preferences

interface VpnPreferences {
    companion object {
        /**
         * VpnPreferencesImpl puts this id before the colon in its default config string.
         */
        const val DEFAULT_VPN_SERVER_ID: String = "fastest_server"
        const val DEFAULT_PREMIUM_VPN_SERVER_ID: String = "fastest_premium_server"
    }

    object Names {
        const val PREFS_KEY_SELECTED_VPN_CONFIG = "selectedVpnConfig"
        const val PREFS_KEY_DEFAULT_VPN_CONFIG = "defaultVpnConfig"
        const val PREFS_KEY_IS_VPN_AUTO_START_ENABLED = "isVpnAutoStartEnabled"
        const val PREFS_KEY_IS_VPN_PHONE_WIDE_ENABLED = "isVpnPhoneWideEnabled"
        const val PREFS_KEY_NEED_RECONNECT_VPN = "needReconnectVpn"
        const val PREFS_KEY_RECENT_NETWORK_TYPE = "recentNetworkType"
        /**
         * Unlike the other keys, this value matches the constant's own name; changing it leaves
         * values saved under the old key unread.
         */
        const val PREFS_KEY_IS_LONG_TAP_HINT_SHOWN = "PREFS_KEY_IS_LONG_TAP_HINT_SHOWN"
    }

    var shouldReconnectVpn: Boolean
    var selectedVpnConfig: String
    var defaultVpnConfig: String
    var isVpnLongTapHintShown: Boolean

    var isVpnAutoStartEnabled: Boolean
    var isVpnPhoneWideEnabled: Boolean

    var recentVpnNetworkType: String
}
