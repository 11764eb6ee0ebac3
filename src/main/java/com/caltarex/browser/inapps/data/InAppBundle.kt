package com.caltarex.browser.inapps.data

/**
 * One no-ads product offered on the purchase screen: its store sku and which of the three button
 * descriptions goes with its price.
 */
data class InAppBundle(
    val sku: String,
    val descriptionId: Int
)
