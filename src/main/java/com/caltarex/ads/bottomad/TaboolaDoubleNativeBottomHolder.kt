/*
 * Binds up to two Taboola recommendations for the "bottom_page" placement into one double native
 * ad view and exposes it as a bottom ad holder. loadAd stores the caller's callback and starts
 * DoubleTaboolaNativeAd, which reports back through this class's AdListener methods. onAdLoaded
 * builds a fresh view from the loaded list, then tells the stored callback and the
 * BottomAdListener, in that order. Impressions come from translation changes: each change calls
 * deliverImpression, whose onUserImpression routes through onAdImpression to the BottomAdListener.
 * Errors go to errorFallback when one is given, and to the listener otherwise. destroyAd releases
 * nothing.
 */
package com.caltarex.ads.bottomad

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltarex.ads.api.TaboolaImpressionListener
import com.caltarex.ads.model.DoubleTaboolaNativeAd
import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.ads.view.TaboolaDoubleNativeAdView
import com.caltarex.baseads.api.AdListener
import com.caltarex.baseads.bottomad.BottomAdHolder
import com.caltarex.baseads.bottomad.BottomAdListener
import com.taboola.android.api.TBRecommendationItem

class TaboolaDoubleNativeBottomHolder(private val activityContext: Context,
                                      private val bottomAdListener: BottomAdListener,
                                      private val errorFallback: ((() -> Unit)?),
                                      taboolaRecommendationsProvider: TaboolaRecommendationsProvider) : BottomAdHolder(), AdListener {

    private val doubleTaboolaNativeAd = DoubleTaboolaNativeAd("bottom_page", taboolaRecommendationsProvider, this)

    private lateinit var taboolaAdView: TaboolaDoubleNativeAdView

    private var loadCallback: ((BottomAdHolder) -> Unit)? = null

    private val impressionListener = object : TaboolaImpressionListener() {
        override fun onUserImpression() {
            onAdImpression()
        }
    }

    private fun bindRecommendations(recommendations: List<TBRecommendationItem>) {
        taboolaAdView = TaboolaDoubleNativeAdView(activityContext, null)
        // getOrNull allows short lists. A single recommendation binds as (item, null), and an
        // empty list passes null for both slots.
        taboolaAdView.bindAds(activityContext, recommendations.getOrNull(0), recommendations.getOrNull(1), false)
        loadCallback?.invoke(this)
        bottomAdListener.onAdLoaded()
    }

    override val view: View
        get() {
            val view = taboolaAdView.view
            // The layout params are replaced on every read, so the view always gets full width and
            // wrap-content height, whatever it had before.
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            return view
        }

    override fun loadAd(callback: (BottomAdHolder) -> Unit) {
        loadCallback = callback
        doubleTaboolaNativeAd.loadAd()
    }

    override fun onAdClicked() {
        // no-op
    }

    override fun onAdImpression() {
        bottomAdListener.onAdImpression()
    }

    override fun onAdLoaded() {
        bindRecommendations(doubleTaboolaNativeAd.nativeAds)
    }

    override fun onAdLoadingError() {
        // When a fallback is supplied, the BottomAdListener never hears about the error, so the
        // fallback alone must handle it.
        if(errorFallback == null) {
            bottomAdListener.onAdLoadingError()
        } else {
            errorFallback.invoke()
        }
    }

    override fun onTranslationChanged() {
        super.onTranslationChanged()
        // Runs on every translation change. Any limit on how many impressions are counted rests
        // with TaboolaImpressionListener.
        impressionListener.deliverImpression()
    }

    override fun isLargeAd() = true

    override fun destroyAd() {
        // no-op
    }
}
