/*
 * Tracks the no-ads purchase screen through AmplitudeLogger: how it was opened, which buttons were
 * pressed, and how restore and purchase attempts ended. Open, close and click events carry no
 * properties. Restore reports its status under result.
 */
package com.caltarex.loggers.implmentation

import com.caltarex.loggers.AmplitudeLogger

class NoAdsPurchaseScreenLogger(private val logger: AmplitudeLogger) {

    fun sendNoAdsScreenOpenFromSettingsEvent() {
        logger.log(name = "NoAdsScreenOpenFromSettings")
    }

    fun sendNoAdsScreenOpenFromNewsAdEvent() {
        logger.log(name = "NoAdsScreenOpenFromNewsAd")
    }

    fun sendNoAdsScreenCloseClickedEvent() {
        logger.log(name = "NoAdsScreenCloseClicked")
    }

    fun sendNoAdsScreenRestoreClickEvent() {
        logger.log(name = "NoAdsScreenRestoreClick")
    }

    fun sendNoAdsScreenTermsAndConditionsClickEvent() {
        logger.log(name = "NoAdsScreenTermsAndConditionsClick")
    }

    fun sendNoAdsScreenRestorePurchasesEvent(status: String) {
        logger.log(name = "NoAdsScreenRestorePurchases", key = "result", value = status)
    }

    /**
     * Values line up with keys by index: bundleId goes under bundle, priceUsdC under priceUsdC and
     * status under result. Both arrays must keep the same order.
     */
    fun sendNoAdsScreenItemPurchasedEvent(bundleId: String, priceUsdC: String, status: String) {
        logger.log(
            name = "NoAdsScreenItemPurchased",
            keys = arrayOf("bundle", "priceUsdC", "result"),
            values = arrayOf(bundleId, priceUsdC, status)
        )
    }
}
