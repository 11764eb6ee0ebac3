package com.caltarex.common

interface PremiumInfoProvider {

    fun isPremiumPurchased(): Boolean

    fun isPremiumActive(): Boolean

    /**
     * Tells whether a preference key relates to premium state; a null key is accepted.
     */
    fun isPremiumRelatedPefsKey(prefsKey: String?): Boolean

    fun isAdsDisabled(): Boolean

}
