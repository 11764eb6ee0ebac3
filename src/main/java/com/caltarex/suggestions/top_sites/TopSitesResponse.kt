/*
 * Gson model of the top-sites reply; each field stays null when its key is absent, and the
 * provider treats a null list as empty.
 */
package com.caltarex.suggestions.top_sites

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TopSitesResponse {

    @SerializedName("country")
    @Expose
    var country: String? = null

    @SerializedName("add")
    @Expose
    var add: List<String>? = null

    @SerializedName("remove")
    @Expose
    var remove: Any? = null

    @SerializedName("updated")
    @Expose
    var updated: String? = null

    @SerializedName("porn")
    @Expose
    var porn: List<String>? = null
}
