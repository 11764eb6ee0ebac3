/*
 * Holds a user's VPN settings as nullable strings with spaced JSON keys; unassigned fields stay
 * null.
 */
package com.caltarex.loggers.models

import com.google.gson.annotations.SerializedName

class AmplitudeUserVpnProperties {
    @SerializedName("Selected country")
    var selectedCountry: String? = null

    @SerializedName("Auto start enabled")
    var autoStartEnabled: String? = null

    @SerializedName("Phone wide enabled")
    var phoneWideEnabled: String? = null

    @SerializedName("Network type")
    var networkType: String? = null
}
