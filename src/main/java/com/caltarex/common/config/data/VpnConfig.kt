/*
 * Gson model of VPN settings, with both timeouts at 15000 by default and a provider name that
 * defaults to MUNITY.
 */
package com.caltarex.common.config.data

import com.google.gson.annotations.SerializedName

const val MUNITY = "Munity"

class VpnConfig {
    /**
     * Has no SerializedName, so Gson matches it by the field name vpnProvider.
     */
    var vpnProvider: String = MUNITY

    @SerializedName("connectionTimeout")
    var connectionTimeout = 15000

    @SerializedName("readTimeout")
    var readTimeout = 15000
}
