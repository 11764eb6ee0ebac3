/*
 * Gson model of the latest app version name and code; the name defaults to an empty string and the
 * code to 0, and toString prints both.
 */
package com.caltarex.common.config.data

import com.google.gson.annotations.SerializedName

class VersionConfig {

    @SerializedName("latestVersionName")
    var latestVersionName = ""

    @SerializedName("latestVersionCode")
    var latestVersionCode = 0

    override fun toString(): String {
        return "VersionConfig(name='$latestVersionName', code=$latestVersionCode)"
    }

}
