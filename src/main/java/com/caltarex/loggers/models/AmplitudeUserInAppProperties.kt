/*
 * Holds in-app purchase user properties that Gson writes under the readable names given in each
 * SerializedName annotation.
 */
package com.caltarex.loggers.models

import com.google.gson.annotations.SerializedName

/**
 * Booleans default to false and strings to null; with default Gson settings, null fields are left
 * out of the output.
 */
class AmplitudeUserInAppProperties {
    @SerializedName("Is purchased")
    var isPurchased = false

    @SerializedName("Screen theme")
    var screenTheme: String? = null

    @SerializedName("In-apps screen shown")
    var inAppsScreenShown: String? = null

    @SerializedName("Is restored purchase")
    var isRestoredPurchase = false

    @SerializedName("Price USDC")
    var priceUSDC: String? = null
}
