/*
 * Binds a list row that holds one Taboola native ad through a TaboolaNativeAdView, with a
 * remove-ads button that is hidden when billing is unavailable. setupWith pads the row, binds the
 * ad if the model has one, and then wires the button. onViewRecycled destroys the ad view, and
 * hideLayout collapses the row to zero size.
 */
package com.caltarex.news.list.viewholder.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.ads.view.TaboolaNativeAdView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.billing.BillingAvailabilityChecker
import com.caltarex.extensions.dimen
import com.caltarex.extensions.gone
import com.caltarex.extensions.isPortrait
import com.caltarex.news.R
import com.caltarex.news.data.model.advertise.TaboolaNativeAdModel
import com.crashlytics.android.Crashlytics

class TaboolaNativeAdViewHolder(
    container: View,
    private val taboolaNativeAdView: TaboolaNativeAdView,
    private val incognitoSettings: IncognitoSettings,
    private val billingAvailabilityChecker: BillingAvailabilityChecker
) : RecyclerView.ViewHolder(container) {

    fun setupWith(
        activityContext: Context,
        model: TaboolaNativeAdModel,
        removeAdsClickListener: () -> Unit
    ) {
        updatePadding()
        // A model without an ad ends the bind here, after padding but before layout params are
        // reset, so a row hidden by hideLayout stays hidden.
        val nativeAd = model.getNativeAd() ?: return
        resetLayoutParams()
        // Binding runs outside the try below, so an exception thrown here reaches the caller.
        taboolaNativeAdView.bindAd(activityContext, nativeAd, incognitoSettings.isIncognito())
        try {
            if (!billingAvailabilityChecker.isBillingAvailable()) {
                itemView.findViewById<ImageView>(R.id.remove_ads_button).gone()
            }
            itemView.findViewById<ImageView>(R.id.remove_ads_button).setOnClickListener { removeAdsClickListener() }
        } catch (e: Exception) {
            // The Crashlytics report has its own guard, so a failure while logging is swallowed
            // and the stack trace is still printed.
            try {
                Crashlytics.logException(e)
            } catch (ignore: Exception) {
            }
            e.printStackTrace()
        }
    }

    fun onViewRecycled() {
        taboolaNativeAdView.destroy()
    }

    fun updatePadding() {
        // Portrait drops the side padding, and landscape applies speed_dial_landscape_lr_padding
        // to both sides, as in the other ad holders.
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
