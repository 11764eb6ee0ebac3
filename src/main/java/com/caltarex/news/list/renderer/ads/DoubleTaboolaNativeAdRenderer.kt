/*
 * Binds a two-ad native unit into a feed list. createViewHolder builds the ad view inside an
 * inflated container and wraps both in a holder. bindView calls either hideLayout or setupWith,
 * depending on model.isAdReady(), and onViewRecycled forwards to the holder. The privacy settings
 * and billing checker are fixed per holder when it is created, while the remove-ads callback is
 * passed on every bind.
 */
package com.caltarex.news.list.renderer.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.caltarex.ads.view.TaboolaDoubleNativeAdView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.news.R
import com.caltarex.news.data.model.advertise.DoubleTaboolaNativeAdModel
import com.caltarex.news.list.viewholder.ads.DoubleTaboolaNativeAdViewHolder
import com.caltarex.rendererrecyclerview.ViewRenderer

class DoubleTaboolaNativeAdRenderer(
    viewType: Int,
    context: Context,
    private val privacySettings: IncognitoSettings,
    private val removeAdsClickListener: () -> Unit,
    private val billingAvailabilityChecker: BillingAvailabilityChecker
) : ViewRenderer<DoubleTaboolaNativeAdModel, DoubleTaboolaNativeAdViewHolder>(viewType, context) {

    override fun bindView(model: DoubleTaboolaNativeAdModel, holder: DoubleTaboolaNativeAdViewHolder) {
        if (!model.isAdReady()) {
            holder.hideLayout()
        } else {
            holder.setupWith(context, model, removeAdsClickListener)
        }
    }

    override fun createViewHolder(parent: ViewGroup?): DoubleTaboolaNativeAdViewHolder {
        // The ad view is built before its container exists and gets the RecyclerView parent
        // directly, not the FrameLayout it ends up in.
        val adView = TaboolaDoubleNativeAdView(context, parent)
        val parentView =
            LayoutInflater.from(context).inflate(R.layout.view_news_double_taboola_native_ad_container, parent, false) as FrameLayout
        // Index 0 makes the ad view the first child of the FrameLayout, so any children from the
        // container layout are drawn over it.
        parentView.addView(adView.view, 0)
        return DoubleTaboolaNativeAdViewHolder(parentView, adView, privacySettings, billingAvailabilityChecker)
    }

    override fun onViewRecycled(item: DoubleTaboolaNativeAdModel, holder: DoubleTaboolaNativeAdViewHolder) {
        holder.onViewRecycled()
    }
}
