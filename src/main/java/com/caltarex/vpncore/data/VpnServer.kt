/*
 * Holds one server entry read from JSON by Gson, with every field nullable, so any key absent from
 * the response simply stays null.
 */
package com.caltarex.vpncore.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VpnServer {
    @SerializedName("server")
    @Expose
    var server: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    /**
     * Optional; not required by [validateAllFieldsNonNull].
     */
    @SerializedName("reserveAddress")
    @Expose
    var reserveAddress: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("icon")
    @Expose
    var icon: String? = null

    @SerializedName("illustration")
    @Expose
    var illustration: String? = null

    @SerializedName("illustration2x")
    @Expose
    var illustration2x: String? = null

    @SerializedName("illustration3x")
    @Expose
    var illustration3x: String? = null

    /**
     * True only when server, address and type are all set; icon and the three illustration fields
     * may still be null.
     */
    fun validateAllFieldsNonNull(): Boolean {
        return server != null && address != null && type != null
    }
}
