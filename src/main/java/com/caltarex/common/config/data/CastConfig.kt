/*
 * Gson model of cast settings with one flag, transformHttpsToHttp, which is false unless the
 * config sets it.
 */
package com.caltarex.common.config.data

import com.google.gson.annotations.SerializedName

class CastConfig {
    @SerializedName("transformHttpsToHttp")
    var transformHttpsToHttp = false
}
