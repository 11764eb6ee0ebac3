/*
 * Maps a no-ads product to its upgrade subscription, and a subscription to its free-day count as a
 * string.
 */
package com.caltarex.common.utils.billing

fun mapProductToSubscription(productSku: String): String = when (productSku) {
    alohaNoAdsProduct1 -> upgradeSubscription1Id
    alohaNoAdsProduct2 -> upgradeSubscription2Id
    alohaNoAdsProduct3 -> upgradeSubscription3Id
    else -> ""
}

/**
 * For example, the noads2 product maps to upgrade noads2, then to "90"; unrecognised IDs fall back
 * to "7".
 */
fun mapUpgradeSubscriptionToFreeDaysAmountString(subscriptionId: String): String = when (subscriptionId) {
    upgradeSubscription1Id -> "30"
    upgradeSubscription2Id -> "90"
    upgradeSubscription3Id -> "180"
    else -> "7"
}
