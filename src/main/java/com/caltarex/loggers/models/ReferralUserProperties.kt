/*
 * Keeps a user's referral state. The constructor takes plain parameters with defaults and copies
 * each into a mutable property carrying its JSON key, so values can still change after
 * construction.
 */
package com.caltarex.loggers.models

import com.google.gson.annotations.SerializedName

class ReferralUserProperties(
    isReferralProgramAvailable: Boolean = false,
    isReferralPremiumActive: Boolean = false,
    latestAchievement: Int? = null,
    friendsInvited: Int = 0,
    referralId: String? = null,
    referrerCode: String? = null
) {
    @SerializedName("Is referral program available")
    var isReferralProgramAvailable: Boolean = isReferralProgramAvailable

    @SerializedName("Is referral premium active")
    var isReferralPremiumActive: Boolean = isReferralPremiumActive

    /**
     * Unlike the invited count, which starts at zero, this defaults to null.
     */
    @SerializedName("Latest achievement")
    var latestAchievement: Int? = latestAchievement

    @SerializedName("Friends invited")
    var friendsInvited: Int = friendsInvited

    @SerializedName("Referral ID")
    var referralId: String? = referralId

    @SerializedName("Referrer code")
    var referrerCode: String? = referrerCode
}
