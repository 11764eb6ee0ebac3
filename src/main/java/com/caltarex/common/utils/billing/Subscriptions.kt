/*
 * Defines three upgrade subscription IDs and their list, which SkuIdTransformer classifies as
 * monthly.
 */
package com.caltarex.common.utils.billing

const val upgradeSubscription1Id = "com.caltarex.browser.premium.upgrade.noads1"
const val upgradeSubscription2Id = "com.caltarex.browser.premium.upgrade.noads2"
const val upgradeSubscription3Id = "com.caltarex.browser.premium.upgrade.noads3"

/**
 * The list order matches the product list, suffix 1 to 3.
 */
val upgradeAlohaSubscriptions = listOf(
    upgradeSubscription1Id,
    upgradeSubscription2Id,
    upgradeSubscription3Id
)
