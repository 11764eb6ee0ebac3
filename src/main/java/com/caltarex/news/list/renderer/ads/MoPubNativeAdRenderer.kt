/*
 * Binds a MoPub native ad row. bindView treats a model whose getNativeAd() is null as not ready
 * and calls hideLayout; otherwise it calls setupWith with the remove-ads callback.
 * createViewHolder inflates the row layout, and onViewRecycled hands cleanup to the holder.
 */
package com.caltarex.news.list.renderer.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.news.R
import com.caltarex.news.data.model.advertise.MoPubNativeAdModel
import com.caltarex.news.list.viewholder.ads.MoPubNativeAdViewHolder
import com.caltarex.rendererrecyclerview.ViewRenderer

class MoPubNativeAdRenderer(
    viewType: Int,
    context: Context,
    private val removeAdsClickListener: () -> Unit,
    private val billingAvailabilityChecker: BillingAvailabilityChecker
) : ViewRenderer<MoPubNativeAdModel, MoPubNativeAdViewHolder>(viewType, context) {

    override fun bindView(model: MoPubNativeAdModel, holder: MoPubNativeAdViewHolder) {
        if (model.getNativeAd() == null) {
            holder.hideLayout()
        } else {
            holder.setupWith(context, model, removeAdsClickListener)
        }
    }

    override fun createViewHolder(parent: ViewGroup?): MoPubNativeAdViewHolder {
        // attachToRoot is false because the RecyclerView adds the item view itself; parent only
        // supplies layout parameters for the inflated root.
        val view = LayoutInflater.from(context).inflate(R.layout.view_news_mopub_native_ad, parent, false)
        return MoPubNativeAdViewHolder(view, billingAvailabilityChecker)
    }

    override fun onViewRecycled(item: MoPubNativeAdModel, holder: MoPubNativeAdViewHolder) {
        holder.onViewRecycled()
    }
}
