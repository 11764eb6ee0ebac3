/*
 * Gson maps the response body here, and the pages list stays null when the field is absent.
 */
package com.caltarex.ads.provider

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BlockedAdPagesResponse {
    @Expose
    @SerializedName("pages")
    var pages: List<String>? = null
}
