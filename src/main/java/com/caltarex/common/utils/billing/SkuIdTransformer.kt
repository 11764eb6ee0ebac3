/*
 * Classifies a SKU as monthly, annual or unknown by list membership, then by substring.
 */
package com.caltarex.common.utils.billing

class SkuIdTransformer {

    enum class SubscriptionType {
        MONTHLY, ANNUAL, UNKNOWN
    }

    fun getSubscriptionType(sku: String): SubscriptionType {
        return when {
            // Upgrade subscription IDs contain neither word, so they are matched first; a SKU
            // containing both words counts as annual.
            sku in upgradeAlohaSubscriptions -> SubscriptionType.MONTHLY
            sku.contains("annual") -> SubscriptionType.ANNUAL
            sku.contains("monthly") -> SubscriptionType.MONTHLY
            else -> SubscriptionType.UNKNOWN
        }
    }
}
