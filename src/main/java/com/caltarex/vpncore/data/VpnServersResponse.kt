/*
 * Wraps the list Gson reads from the "servers" key, which stays null when that key is absent.
 */
package com.caltarex.vpncore.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VpnServersResponse {
    @SerializedName("servers")
    @Expose
    var servers: List<VpnServer>? = null
}
