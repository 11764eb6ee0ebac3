/*
 * Maps each VersionType to feature switches, default URLs, subscription SKUs and lists, as
 * extension functions so callers ask the version itself. Several answers follow from
 * isBromiumBasedBuild: isLiteBasedBuild is its negation and shouldMakeWebPageScreenshots returns
 * it unchanged, so editing that set moves all three. The two SKU getters throw for any version
 * other than ALOHA and FLY_REFURBISHED, so callers must use them only for those two.
 */
package com.caltarex.common.utils

import com.caltarex.common.VersionType

/**
 * True for every version except VERTEX.
 */
fun VersionType.shouldShowShortcutDialogOnStart(): Boolean {
    return this != VersionType.VERTEX
}

fun VersionType.shouldShowPoweredByAlohaLabel(): Boolean {
    return when (this) {
        VersionType.VERTEX -> true
        VersionType.FLY -> true
        else -> false
    }
}

fun VersionType.shouldShowAlohaCrossPromo(): Boolean {
    return (this == VersionType.LITE)
}

fun VersionType.isBromiumBasedBuild(): Boolean {
    return when (this) {
        VersionType.ALOHA -> true
        VersionType.FLY_REFURBISHED -> true
        else -> false
    }
}

fun VersionType.isLiteBasedBuild(): Boolean {
    return !this.isBromiumBasedBuild()
}

fun VersionType.shouldEnableBingReferrals(): Boolean {
    //disable for refurbished
    return this != VersionType.FLY_REFURBISHED
}

fun VersionType.shouldShowSpeedDialPremiumOffer(): Boolean {
    return (this == VersionType.ALOHA || this == VersionType.FLY_REFURBISHED)
}

fun VersionType.getDefaultBrowserIntentUrl(urlScheme: String): String {
    return when (this) {
        VersionType.ALOHA -> "${urlScheme}homepage.example"
        VersionType.LITE -> "${urlScheme}homepage.example"
        VersionType.FLY_REFURBISHED -> "${urlScheme}homepage.example"
        VersionType.VERTEX -> "${urlScheme}first-partner.example/"
        VersionType.FLY -> "${urlScheme}second-partner.example/"
    }
}

fun VersionType.shouldMakeWebPageScreenshots(): Boolean {
    return this.isBromiumBasedBuild()
}

fun VersionType.shouldBeAbleToUseGoogleCustomSearch(): Boolean {
    return when (this) {
        VersionType.LITE -> true
        VersionType.VERTEX -> true
        VersionType.FLY -> true
        VersionType.FLY_REFURBISHED -> true
        else -> false
    }
}

/**
 * The exhaustive when in getDefaultBrowserIntentUrl shows the other versions are LITE, VERTEX and
 * FLY, and those three throw here.
 */
fun VersionType.getDefaultMonthlySubscriptionSku(): String {
    return when (this) {
        VersionType.ALOHA -> "<MONTHLY_SUBSCRIPTION_SKU>"
        VersionType.FLY_REFURBISHED -> "<REFURBISHED_MONTHLY_SUBSCRIPTION_SKU>"
        else -> throw IllegalArgumentException("$this has no any subscriptions!")
    }
}

fun VersionType.getDefaultAnnualSubscriptionSku(): String {
    return when (this) {
        VersionType.ALOHA -> "<ANNUAL_SUBSCRIPTION_SKU>"
        VersionType.FLY_REFURBISHED -> "<REFURBISHED_ANNUAL_SUBSCRIPTION_SKU>"
        else -> throw IllegalArgumentException("$this has no any subscriptions!")
    }
}

fun VersionType.getAvailableLockAreas(allLockAreas: Array<String>): Array<String> {
    return when (this) {
        VersionType.ALOHA -> {
            allLockAreas
        }
        VersionType.FLY_REFURBISHED -> {
            allLockAreas
        }
        else -> {
            // Only the first two lock areas are available
            allLockAreas.copyOfRange(0, 2)
        }
    }
}

fun VersionType.isBillingAvailable(): Boolean {
    return when (this) {
        // Only LITE returns false.
        VersionType.LITE -> false
        else -> true
    }
}

fun VersionType.getAvailableAppLanguagesList(): List<String> {
    return when (this) {
        // The other three versions get an empty list.
        VersionType.VERTEX -> listOf("en", "ru", "uk")
        VersionType.FLY -> listOf("en", "ru")
        else -> emptyList()
    }
}
