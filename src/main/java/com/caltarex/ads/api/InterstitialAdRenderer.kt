/*
 * Contract for showing an interstitial, where each InterstitialAdType carries the ad unit id to
 * request.
 */
package com.caltarex.ads.api

interface InterstitialAdRenderer {
    fun showInterstitial(interstitialAdType: InterstitialAdType)


    enum class InterstitialAdType(val adUnitId: String) {
        DOWNLOADS_INTERSTITIAL("YOUR_DOWNLOADS_INTERSTITIAL_AD_UNIT_ID"),
        TEST("YOUR_TEST_INTERSTITIAL_AD_UNIT_ID")
    }
}
