/*
 * Renders a single RevContent native ad. createAdView builds a RevContentNativeAdView labelled
 * with adLabel, and renderAdView binds the ad's RevContent data into it with the click listener
 * and the incognito flag.
 */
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
 * Keeps the latest created view in a field and tags each created view with its wrapper, so renders
 * bind into the view they are given.
 */
class RevContentAdRenderer(
    private val adLabel: String,
    private val revContentClickListener: RevContentClickListener,
    private val incognitoSettings: IncognitoSettings
) : MoPubAdRenderer<RevContentMoPubNativeAd> {

    lateinit var revContentNativeAdView: RevContentNativeAdView

    override fun createAdView(context: Context, parent: ViewGroup?): View {
        revContentNativeAdView = RevContentNativeAdView(context, parent, adLabel)
        // Storing the wrapper as the view tag lets renderAdView recover it from the view alone,
        // and any later change to this tag breaks that lookup.
        revContentNativeAdView.view.tag = revContentNativeAdView
        return revContentNativeAdView.view
    }

    override fun supports(nativeAd: BaseNativeAd): Boolean {
        return nativeAd is RevContentMoPubNativeAd
    }

    override fun renderAdView(view: View, ad: RevContentMoPubNativeAd) {
        // The latest created wrapper is used when the tag is not a RevContentNativeAdView; before
        // any createAdView that fallback throws.
        val adView = view.tag as? RevContentNativeAdView ?: revContentNativeAdView
        adView.bindAd(view.context, ad.revContentNativeAd, revContentClickListener, incognitoSettings.isIncognito)
    }
}
