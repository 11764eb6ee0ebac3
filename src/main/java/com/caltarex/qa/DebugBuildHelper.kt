/*
 * Compile-time switches for debug builds, plus a ten-minute period held in milliseconds.
 */
package com.caltarex.qa

import java.util.concurrent.TimeUnit

/**
 * Since allowPremiumInDebug is false, this returns false for any input.
 */
@Suppress("ConstantConditionIf")
fun canRunPremiumFeaturesInDebugMode(isDebug: Boolean) = isDebug && allowPremiumInDebug

const val useTestDownloadsInterstitial = false

const val allowPremiumInDebug = false

val vpnPremiumSubscriptionCheckPeriodInMills: Long = TimeUnit.MINUTES.toMillis(10)

const val allowScreenshotsInDebugMode = false

const val forceEnableAlohaPrivateSearch = false
