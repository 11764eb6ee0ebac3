/*
 * Answers premium and ad questions from two preference stores. Ad state comes only from the
 * purchase flags in AlohaBrowserPreferences. Premium state comes from the VPN preferences and
 * lapses once a day has passed since the last check.
 */
package com.caltarex.browser.lite.presentation.vpn

import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences

class LitePremiumInfoProvider(
    private val liteVpnPreferences: LiteVpnPreferences,
    private val alohaBrowserPreferences: AlohaBrowserPreferences
) : PremiumInfoProvider {

    override fun isPremiumPurchased(): Boolean = isPremiumActive()

    override fun isAdsDisabled(): Boolean =
        alohaBrowserPreferences.isPremiumSubscriptionPurchased || alohaBrowserPreferences.isNoAdsPurchased

    /**
     * True only for a VPN premium user checked less than a day ago, so a check 25 hours old gives
     * false even when the flag is set.
     */
    override fun isPremiumActive(): Boolean = !liteVpnPreferences.isOneDayPassed && liteVpnPreferences.isVpnPremiumUser

    /**
     * The purchase keys and the VPN premium key count as premium-related. A null or unknown key
     * gives false.
     */
    override fun isPremiumRelatedPefsKey(prefsKey: String?): Boolean = when (prefsKey) {
        "isPremiumUser" -> true
        "noAdsPurchased" -> true
        LiteVpnPreferences.Names.PREFS_KEY_IS_VPN_PREMIUM_USER -> true
        else -> false
    }
}
