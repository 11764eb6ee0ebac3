/*
 * Binds a list row that shows up to two Taboola native ads in one TaboolaDoubleNativeAdView, plus
 * a remove-ads button that is hidden when billing is unavailable. The adapter calls setupWith on
 * bind, which sets padding, wires the button, binds the ads and restores full-width layout.
 * hideLayout collapses the row to zero size, and onViewRecycled destroys the ad view.
 */
package com.caltarex.news.list.viewholder.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.ads.view.TaboolaDoubleNativeAdView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.extensions.dimen
import com.caltarex.extensions.gone
import com.caltarex.extensions.isPortrait
import com.caltarex.news.R
import com.caltarex.news.data.model.advertise.DoubleTaboolaNativeAdModel

class DoubleTaboolaNativeAdViewHolder(
    container: View,
    private val taboolaDoubleNativeAdView: TaboolaDoubleNativeAdView,
    private val incognitoSettings: IncognitoSettings,
    private val billingAvailabilityChecker: BillingAvailabilityChecker
) : RecyclerView.ViewHolder(container) {

    /**
     * Padding is set first and layout params last, so a row collapsed earlier by hideLayout
     * becomes visible again on every bind.
     */
    fun setupWith(
        activityContext: Context,
        model: DoubleTaboolaNativeAdModel,
        removeAdsClickListener: () -> Unit
    ) {
        updatePadding()
        if (!billingAvailabilityChecker.isBillingAvailable()) {
            itemView.findViewById<ImageView>(R.id.remove_ads_button).gone()
        }
        itemView.findViewById<ImageView>(R.id.remove_ads_button).setOnClickListener(RemoveAdsClickListener(removeAdsClickListener))
        // getOrNull passes null for each missing slot, so a model with one ad binds as (ad0,
        // null). The incognito flag is read again on each bind.
        taboolaDoubleNativeAdView.bindAds(
            activityContext,
            model.getNativeAds().getOrNull(0),
            model.getNativeAds().getOrNull(1),
            incognitoSettings.isIncognito()
        )
        resetLayoutParams()
    }

    fun onViewRecycled() {
        taboolaDoubleNativeAdView.destroy()
    }

    /**
     * Portrait clears left and right padding, and landscape sets both to
     * speed_dial_landscape_lr_padding. Top and bottom padding are always kept as they are.
     */
    fun updatePadding() {
        if (itemView.context.isPortrait) {
            itemView.setPadding(0, itemView.paddingTop, 0, itemView.paddingBottom)
        } else {
            itemView.setPadding(
                itemView.context.dimen(R.dimen.speed_dial_landscape_lr_padding),
                itemView.paddingTop,
                itemView.context.dimen(R.dimen.speed_dial_landscape_lr_padding),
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

    /**
     * MoPubNativeAdViewHolder also uses this class. It forwards the click to the given lambda and
     * ignores the view.
     */
    class RemoveAdsClickListener(private val listener: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            listener.invoke()
        }
    }
}
