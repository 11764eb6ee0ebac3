/*
 * Acts as a MoPub custom event that starts a Taboola load from a placement name in the server
 * extras. A missing or empty name fails at once. Otherwise a preference chooses a double or a
 * single layout ad object, and that object receives the listener and the mapped placement. This
 * method returns right after calling loadAd, so success or failure is reported by that object.
 */
package com.mopub.nativeads

import android.content.Context
import androidx.annotation.Keep
import com.caltarex.loggers.log
import com.mopub.MoPubAdDependencies
import com.mopub.ads.DoubleTaboolaMoPubNativeAd
import com.mopub.ads.TaboolaMoPubNativeAd

@Keep
class TaboolaEventNative : CustomEventNative() {

    companion object {
        /**
         * Key looked up in serverExtras, so the MoPub server configuration must send the placement
         * under this exact name.
         */
        const val PLACEMENT_NAME_KEY = "placementName"
    }

    /**
     * Only "bottom_page" passes through unchanged, and every other value, including unknown ones,
     * maps to "speed_dial".
     */
    private fun convertMoPubTaboolaPlacementNameToPlacement(moPubTaboolaPlacementName: String): String {
        return when (moPubTaboolaPlacementName) {
            "bottom_page" -> "bottom_page"
            else -> "speed_dial"
        }
    }

    override fun loadNativeAd(
        context: Context,
        customEventNativeListener: CustomEventNativeListener,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>
    ) {
        val placementName = serverExtras[PLACEMENT_NAME_KEY]
        // Null and empty are both treated as missing, and the listener gets UNSPECIFIED without
        // any Taboola request.
        if (placementName.isNullOrEmpty()) {
            log("No placement name for Taboola Ad", "MoPub")
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED)
        } else {
            // Both branches pass the same placement, provider and listener, and only the ad class
            // differs.
            if (MoPubAdDependencies.preferences.shouldUseDoubleAdsLayout()) {
                DoubleTaboolaMoPubNativeAd(
                    convertMoPubTaboolaPlacementNameToPlacement(placementName),
                    MoPubAdDependencies.taboolaRecommendationsProvider,
                    customEventNativeListener
                ).loadAd()
            } else {
                TaboolaMoPubNativeAd(
                    convertMoPubTaboolaPlacementNameToPlacement(placementName),
                    MoPubAdDependencies.taboolaRecommendationsProvider,
                    customEventNativeListener
                ).loadAd()
            }
        }
    }
}
