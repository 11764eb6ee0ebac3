/*
 * Renders an ad that holds two recommendations. createAdView builds a TaboolaDoubleNativeAdView
 * and records it against its root view. renderAdView looks that wrapper up again and binds both
 * items together with the current incognito flag.
 */
package com.mopub.renderer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.caltarex.ads.view.TaboolaDoubleNativeAdView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.mopub.ads.DoubleTaboolaMoPubNativeAd
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer
import java.util.WeakHashMap

/**
 * Keeps each view from createAdView with its root view, so renderAdView binds into the view that
 * is passed in.
 */
class DoubleTaboolaAdRenderer(private val incognitoSettings: IncognitoSettings) : MoPubAdRenderer<DoubleTaboolaMoPubNativeAd> {
    /**
     * Every createAdView overwrites this field. renderAdView uses it only when the passed view has
     * no entry in adViews, and reading it before any createAdView throws.
     */
    lateinit var taboolaDoubleNativeAdView: TaboolaDoubleNativeAdView
    /**
     * Weak keys let an entry drop once its view is no longer referenced elsewhere.
     */
    private val adViews = WeakHashMap<View, TaboolaDoubleNativeAdView>()

    override fun createAdView(context: Context, parent: ViewGroup?): View {
        taboolaDoubleNativeAdView = TaboolaDoubleNativeAdView(context, parent)
        adViews[taboolaDoubleNativeAdView.view] = taboolaDoubleNativeAdView
        return taboolaDoubleNativeAdView.view
    }

    override fun supports(nativeAd: BaseNativeAd): Boolean {
        return nativeAd is DoubleTaboolaMoPubNativeAd
    }

    override fun renderAdView(view: View, ad: DoubleTaboolaMoPubNativeAd) {
        val (firstItem, secondItem) = ad.getRecommendations()
        (adViews[view] ?: taboolaDoubleNativeAdView).bindAds(view.context, firstItem, secondItem, incognitoSettings.isIncognito)
    }
}
