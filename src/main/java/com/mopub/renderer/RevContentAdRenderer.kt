package com.mopub.renderer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.caltarex.ads.view.RevContentNativeAdView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.revcontent.RevContentClickListener
import com.mopub.ads.RevContentMoPubNativeAd
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRenderer

/**
 * Keeps one view field per renderer instance, so each createAdView replaces the view that later
 * renders bind into.
 */
class RevContentAdRenderer(
    private val adLabel: String,
    private val revContentClickListener: RevContentClickListener,
    private val incognitoSettings: IncognitoSettings
) : MoPubAdRenderer<RevContentMoPubNativeAd> {

    lateinit var revContentNativeAdView: RevContentNativeAdView

    override fun createAdView(context: Context, parent: ViewGroup?): View {
        // adLabel is fixed at construction and reused for every view this renderer creates.
        revContentNativeAdView = RevContentNativeAdView(context, parent, adLabel)
        return revContentNativeAdView.view
    }

    override fun supports(nativeAd: BaseNativeAd): Boolean {
        return nativeAd is RevContentMoPubNativeAd
    }

    override fun renderAdView(view: View, ad: RevContentMoPubNativeAd) {
        // Binding reads incognito state at render time, so a view rendered before a mode switch
        // keeps the old state until rebound.
        revContentNativeAdView.bindAd(view.context, ad.revContentNativeAd, revContentClickListener, incognitoSettings.isIncognito)
    }
}
