/*
 * Binds a single Taboola native ad into the feed with the same steps as the double variant. The ad
 * view is created and placed in a FrameLayout container, bindView chooses between hideLayout and
 * setupWith by model.isAdReady(), and recycling is forwarded to the holder.
 */
package com.caltarex.news.list.renderer.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.caltarex.ads.view.TaboolaNativeAdView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.news.R
import com.caltarex.news.data.model.advertise.TaboolaNativeAdModel
import com.caltarex.news.list.viewholder.ads.TaboolaNativeAdViewHolder
import com.caltarex.rendererrecyclerview.ViewRenderer

class TaboolaNativeAdRenderer(
    viewType: Int,
    context: Context,
    var privacySettings: IncognitoSettings,
    private val removeAdsClickListener: () -> Unit,
    private val billingAvailabilityChecker: BillingAvailabilityChecker
) : ViewRenderer<TaboolaNativeAdModel, TaboolaNativeAdViewHolder>(viewType, context) {

    override fun bindView(model: TaboolaNativeAdModel, holder: TaboolaNativeAdViewHolder) {
        if (!model.isAdReady()) {
            holder.hideLayout()
        } else {
            holder.setupWith(context, model, removeAdsClickListener)
        }
    }

    override fun createViewHolder(parent: ViewGroup?): TaboolaNativeAdViewHolder {
        val adView = TaboolaNativeAdView(context, parent)
        val parentView = LayoutInflater.from(context).inflate(R.layout.view_news_taboola_native_ad_container, parent, false) as FrameLayout
        // Index 0 places the ad view beneath any children the container layout already has.
        parentView.addView(adView.view, 0)
        return TaboolaNativeAdViewHolder(parentView, adView, privacySettings, billingAvailabilityChecker)
    }

    override fun onViewRecycled(item: TaboolaNativeAdModel, holder: TaboolaNativeAdViewHolder) {
        holder.onViewRecycled()
    }
}
