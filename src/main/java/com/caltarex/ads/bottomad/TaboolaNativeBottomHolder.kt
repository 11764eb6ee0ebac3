/*
 * Binds a single Taboola recommendation for the "bottom_page" placement into a native ad view and
 * exposes it as a bottom ad holder. loadAd stores the caller's callback and starts
 * TaboolaNativeAd, which reports back through this class's AdListener methods. On load, a new view
 * is built and bound, and then the stored callback and the BottomAdListener are told, in that
 * order. Each translation change calls deliverImpression on the impression listener, which routes
 * user impressions to the BottomAdListener. Loading errors are forwarded to the BottomAdListener,
 * and clicks and destroyAd do nothing.
 */
package com.caltarex.ads.bottomad

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.caltarex.ads.api.TaboolaImpressionListener
import com.caltarex.ads.model.TaboolaNativeAd
import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.caltarex.ads.view.TaboolaNativeAdView
import com.caltarex.baseads.api.AdListener
import com.caltarex.baseads.bottomad.BottomAdHolder
import com.caltarex.baseads.bottomad.BottomAdListener
import com.taboola.android.api.TBRecommendationItem

class TaboolaNativeBottomHolder(private val activityContext: Context,
                                private val bottomAdListener: BottomAdListener,
                                taboolaRecommendationsProvider: TaboolaRecommendationsProvider) : BottomAdHolder(), AdListener {

    /**
     * This is passed before construction finishes, so load callbacks must not arrive before the
     * remaining fields, such as impressionListener, are initialized.
     */
    @Suppress("LeakingThis")
    private val taboolaNativeAd = TaboolaNativeAd("bottom_page", taboolaRecommendationsProvider, this)

    private lateinit var taboolaAdView: TaboolaNativeAdView

    private var loadCallback: ((BottomAdHolder) -> Unit)? = null

    private val impressionListener = object : TaboolaImpressionListener() {
        override fun onUserImpression() {
            onAdImpression()
        }
    }

    private fun bindRecommendation(recommendations: TBRecommendationItem) {
        taboolaAdView = TaboolaNativeAdView(activityContext, null)
        taboolaAdView.bindAd(activityContext, recommendations, false)
        loadCallback?.invoke(this)
        bottomAdListener.onAdLoaded()
    }

    override val view: View
        get() {
            val view = taboolaAdView.view
            // The params are reset on every read, giving full width and wrap-content height inside
            // a LinearLayout parent.
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            return view
        }

    override fun loadAd(callback: (BottomAdHolder) -> Unit) {
        loadCallback = callback
        taboolaNativeAd.loadAd()
    }

    override fun onAdClicked() {
        // no-op
    }

    override fun onAdImpression() {
        bottomAdListener.onAdImpression()
    }

    override fun onAdLoaded() {
        // The non-null assertion relies on TaboolaNativeAd holding a recommendation whenever it
        // reports a load.
        bindRecommendation(taboolaNativeAd.getNativeAd()!!)
    }

    override fun onAdLoadingError() {
        bottomAdListener.onAdLoadingError()
    }

    override fun onTranslationChanged() {
        super.onTranslationChanged()
        // The super call runs first, then the impression attempt follows on every translation
        // change.
        impressionListener.deliverImpression()
    }

    override fun isLargeAd() = true

    override fun destroyAd() {
        // no-op
    }
}
