/*
 * Renders an ad with a single recommendation. createAdView builds a TaboolaNativeAdView and maps
 * its root view to it, and renderAdView binds the ad's recommendation into the wrapper for the
 * given view along with the incognito flag.
 */
package com.mopub.renderer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import java.util.WeakHashMap
import com.caltarex.ads.view.TaboolaNativeAdView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.mopub.ads.TaboolaMoPubNativeAd
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer

class TaboolaAdRenderer(private val incognitoSettings: IncognitoSettings) : MoPubAdRenderer<TaboolaMoPubNativeAd> {
    /**
     * Overwritten by every createAdView; used only when the passed view has no entry in adViews.
     */
    lateinit var taboolaNativeAdView: TaboolaNativeAdView
    /**
     * Weak keys drop entries whose views are no longer referenced.
     */
    private val adViews = WeakHashMap<View, TaboolaNativeAdView>()

    override fun createAdView(context: Context, parent: ViewGroup?): View {
        taboolaNativeAdView = TaboolaNativeAdView(context, parent)
        adViews[taboolaNativeAdView.view] = taboolaNativeAdView
        return taboolaNativeAdView.view
    }

    override fun supports(nativeAd: BaseNativeAd): Boolean {
        return nativeAd is TaboolaMoPubNativeAd
    }

    override fun renderAdView(view: View, ad: TaboolaMoPubNativeAd) {
        // renderAdView binds through the ad view created for the passed view in createAdView,
        // so it needs a prior createAdView.
        (adViews[view] ?: taboolaNativeAdView).bindAd(view.context, ad.getRecommendation(), incognitoSettings.isIncognito)
    }
}
