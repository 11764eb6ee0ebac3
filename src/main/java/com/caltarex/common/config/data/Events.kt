/*
 * Gson model of event switches; enableDownloadAdded stays false unless the config sets it to true.
 */
package com.caltarex.common.config.data

import com.google.gson.annotations.SerializedName

class Events {

    @SerializedName("enableDownloadAdded")
    var enableDownloadAdded = false

}
