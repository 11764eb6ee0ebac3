/*
 * Holds the three no-ads product IDs and a list of them in suffix order.
 */
package com.caltarex.common.utils.billing

const val alohaNoAdsProduct1 = "com.caltarex.browser.noads1"
const val alohaNoAdsProduct2 = "com.caltarex.browser.noads2"
const val alohaNoAdsProduct3 = "com.caltarex.browser.noads3"

/**
 * mapProductToSubscription pairs each entry with the same-numbered upgrade subscription.
 */
val alohaInApps = listOf(
    alohaNoAdsProduct1,
    alohaNoAdsProduct2,
    alohaNoAdsProduct3
)
