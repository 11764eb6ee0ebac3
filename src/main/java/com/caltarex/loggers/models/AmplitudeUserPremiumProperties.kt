/*
 * Groups premium-subscription user properties; Gson writes each field under the display name in
 * its annotation rather than under the Kotlin name.
 */
package com.caltarex.loggers.models

import com.google.gson.annotations.SerializedName

class AmplitudeUserPremiumProperties {
    @SerializedName("Premium screen shown")
    var premiumScreenShown: String? = null

    @SerializedName("Try premium clicked")
    var tryPremiumClicked: String? = null

    @SerializedName("Subscription status")
    var subscriptionStatus: String? = null

    @SerializedName("Trial status")
    var trialStatus: String? = null

    @SerializedName("Screen theme")
    var screenTheme: String? = null

    /**
     * An Int defaulting to 0, so an object that never had this set still writes zero months
     * instead of leaving the key out.
     */
    @SerializedName("Subscription months")
    var subscriptionMonths = 0

    /**
     * The JSON key is Trigger, even though the field is triggerName; the field can be renamed
     * freely, but changing the annotation changes the key.
     */
    @SerializedName("Trigger")
    var triggerName: String? = null

    @SerializedName("Buy button clicked")
    var buyButtonClicked: String? = null
}
