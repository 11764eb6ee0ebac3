/*
 * Declares attribution events: searches, ad clicks, finishing the intro, closing the app,
 * purchases and subscriptions.
 */
package com.caltarex.loggers

interface AppsflyerLogger {
    fun search(engine: String)
    fun adClicked(type: String)
    fun finishIntro()
    fun closeApp()
    fun onNewPurchase(deviceModel: String, bundleId: String, pricesUsdC: Int)
    fun onNewMonthlySubscription(priceMicros: Long?, currency: String?)
    fun onNewAnnualSubscription(priceMicros: Long?, currency: String?)
}
