/*
 * Gson model of page ad settings. interval and sessionlimit default to -1 when absent, and the
 * minimum screen-height coefficient is kept as text.
 */
package com.caltarex.common.config.data

import com.google.gson.annotations.SerializedName

class PagesAdConfig {

    @SerializedName("interval")
    var interval = -1L

    @SerializedName("sessionlimit")
    var sessionlimit = -1L

    @SerializedName("minScreenHeightCoef")
    var minScreenHeightCoef = "1.25"

}
