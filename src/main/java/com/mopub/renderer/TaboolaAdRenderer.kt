package com.mopub.renderer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.caltarex.ads.view.TaboolaNativeAdView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.mopub.ads.TaboolaMoPubNativeAd
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer

/**
 * Renders single-recommendation Taboola ads; supports limits it to TaboolaMoPubNativeAd.
 */
class TaboolaAdRenderer(private val incognitoSettings: IncognitoSettings) : MoPubAdRenderer<TaboolaMoPubNativeAd> {
    lateinit var taboolaNativeAdView: TaboolaNativeAdView

    override fun createAdView(context: Context, parent: ViewGroup?): View {
        taboolaNativeAdView = TaboolaNativeAdView(context, parent)
        return taboolaNativeAdView.view
    }

    override fun supports(nativeAd: BaseNativeAd): Boolean {
        return nativeAd is TaboolaMoPubNativeAd
    }

    override fun renderAdView(view: View, ad: TaboolaMoPubNativeAd) {
        // renderAdView binds through the field set in createAdView and ignores which view was
        // passed, so it needs a prior createAdView.
        taboolaNativeAdView.bindAd(view.context, ad.getRecommendation(), incognitoSettings.isIncognito)
    }
}
