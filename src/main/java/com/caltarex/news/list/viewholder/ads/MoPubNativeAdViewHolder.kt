/*
 * Renders a MoPub NativeAd into the mopub_ad_layout frame of a list row and places the remove-ads
 * button according to the ad's underlying type. setupWith adjusts padding and calls renderAd only
 * when the model holds an ad. renderAd clears the frame, builds and attaches the ad view, and
 * keeps a weak reference to the ad. onViewRecycled uses that reference to clear the ad from the
 * row before emptying the frame.
 */
package com.caltarex.news.list.viewholder.ads

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.extensions.density
import com.caltarex.extensions.dimen
import com.caltarex.extensions.gone
import com.caltarex.extensions.isPortrait
import com.caltarex.news.R
import com.caltarex.news.data.model.advertise.MoPubNativeAdModel
import com.mopub.ads.DoubleTaboolaMoPubNativeAd
import com.mopub.ads.TaboolaMoPubNativeAd
import com.mopub.nativeads.NativeAd
import java.lang.ref.WeakReference

class MoPubNativeAdViewHolder(
    itemView: View,
    private val billingAvailabilityChecker: BillingAvailabilityChecker
) : RecyclerView.ViewHolder(itemView) {

    /**
     * The reference is weak, so this holder does not keep the ad alive. If the ad has been
     * collected, onViewRecycled skips clearing it.
     */
    private var nativeAdRef: WeakReference<NativeAd>? = null

    fun setupWith(
        context: Context,
        model: MoPubNativeAdModel,
        removeAdsClickListener: () -> Unit
    ) {
        updatePadding()
        // With no ad, the row keeps its previous content and layout params, because
        // resetLayoutParams only runs inside renderAd.
        model.getNativeAd()?.let { renderAd(context, it, removeAdsClickListener) }
    }

    fun renderAd(
        context: Context,
        ad: NativeAd,
        removeAdsClickListener: () -> Unit
    ) {
        // The frame is cleared first so that a view from an ad shown earlier in this recycled row
        // is not left beside the new one.
        itemView.findViewById<FrameLayout>(R.id.mopub_ad_layout).removeAllViews()
        resetLayoutParams()
        if (!billingAvailabilityChecker.isBillingAvailable()) {
            itemView.findViewById<ImageView>(R.id.remove_ads_button).gone()
        }
        itemView.findViewById<ImageView>(R.id.remove_ads_button).setOnClickListener(DoubleTaboolaNativeAdViewHolder.RemoveAdsClickListener(removeAdsClickListener))

        nativeAdRef = WeakReference(ad)
        // The ad view is created with the frame as its parent, filled by renderAdView, attached,
        // and only then passed to prepare.
        val adView: View = ad.createAdView(context, itemView.findViewById<FrameLayout>(R.id.mopub_ad_layout))
        ad.renderAdView(adView)
        itemView.findViewById<FrameLayout>(R.id.mopub_ad_layout).addView(adView)
        ad.prepare(adView)

        // Each branch sets topMargin and gravity explicitly, so a row reused for a different ad
        // type does not keep the previous placement. The cast requires the button's parent to be a
        // FrameLayout.
        when (val baseNativeAd = ad.baseNativeAd) {
            is DoubleTaboolaMoPubNativeAd -> {
                val removeAdsButton = itemView.findViewById<ImageView>(R.id.remove_ads_button)
                val params = itemView.findViewById<ImageView>(R.id.remove_ads_button).layoutParams as FrameLayout.LayoutParams
                // For the two-ad layout, the button goes at top start, offset down by
                // itemView.density(24).
                params.topMargin = itemView.density(24)
                params.gravity = Gravity.TOP or Gravity.START
                removeAdsButton.layoutParams = params
            }
            is TaboolaMoPubNativeAd -> {
                val removeAdsButton = itemView.findViewById<ImageView>(R.id.remove_ads_button)
                val params = itemView.findViewById<ImageView>(R.id.remove_ads_button).layoutParams as FrameLayout.LayoutParams
                params.topMargin = 0
                params.gravity = Gravity.TOP or Gravity.START
                removeAdsButton.layoutParams = params
            }
            else -> {
                val removeAdsButton = itemView.findViewById<ImageView>(R.id.remove_ads_button)
                val params = itemView.findViewById<ImageView>(R.id.remove_ads_button).layoutParams as FrameLayout.LayoutParams
                params.topMargin = 0
                // Any other ad type gets the button at top end with no top margin.
                params.gravity = Gravity.TOP or Gravity.END
                removeAdsButton.layoutParams = params
            }
        }
    }

    fun onViewRecycled() {
        // clear is called on the ad before its view is removed from the frame.
        nativeAdRef?.get()?.clear(itemView)
        itemView.findViewById<FrameLayout>(R.id.mopub_ad_layout).removeAllViews()
    }

    fun updatePadding() {
        if (itemView.isPortrait()) {
            itemView.setPadding(0, itemView.paddingTop, 0, itemView.paddingBottom)
        } else {
            itemView.setPadding(
                itemView.dimen(R.dimen.speed_dial_landscape_lr_padding),
                itemView.paddingTop,
                itemView.dimen(R.dimen.speed_dial_landscape_lr_padding),
                itemView.paddingBottom
            )
        }
    }

    fun hideLayout() {
        itemView.layoutParams = ViewGroup.LayoutParams(0, 0)
    }

    fun resetLayoutParams() {
        itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
