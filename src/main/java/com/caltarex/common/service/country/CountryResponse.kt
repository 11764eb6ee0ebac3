/*
 * Gson maps the countryCode and countryName JSON fields onto these lateinit properties.
 */
package com.caltarex.common.service.country

import com.google.gson.annotations.SerializedName

class CountryResponse {
    @SerializedName("countryCode")
    lateinit var code: String

    @SerializedName("countryName")
    lateinit var name: String
}
