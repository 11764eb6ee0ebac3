/*
 * Gson model of the A/B test response: whether referral invites are enabled, and which
 * subscriptions-screen variant was assigned.
 */
package com.caltarex.common.config.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AbTestInfo {
    /**
     * Stays false when the key is missing, because Gson keeps field initializers for a class with
     * a no-arg constructor.
     */
    @SerializedName("invites")
    @Expose
    var enableReferralInvites: Boolean = false

    /**
     * Null when the response omits the field; the companion holds the three known variant strings.
     */
    @SerializedName("subscriptions")
    @Expose
    var subscriptions: String? = null

    companion object {
        const val subscriptionsScreenThemeAbTest_A = "longWeek"
        const val subscriptionsScreenThemeAbTest_B = "longSevenDays"
        const val subscriptionsScreenThemeAbTest_C = "short"
    }
}
