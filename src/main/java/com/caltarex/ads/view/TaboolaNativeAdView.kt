/*
 * Shows a single Taboola recommendation. bindAd stores the item, colours the ad layout background,
 * refills the image, title and branding containers with views the item supplies, and colours the
 * label. It then sets the attribution click, resizes the thumbnail and finally reports the item
 * visible. boundAd is the only state kept between calls: applyThumbnailSize reads it, so bindAd
 * sets it first, and destroy only clears it.
 */
package com.caltarex.ads.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.caltarex.ads.R
import com.caltarex.extensions.color
import com.caltarex.extensions.density
import com.caltarex.extensions.displayHeight
import com.caltarex.extensions.displayWidth
import com.caltarex.extensions.removeFromSuperview
import com.taboola.android.api.TBRecommendationItem
import com.taboola.android.api.TaboolaApi
import kotlin.math.min

class TaboolaNativeAdView(context: Context, parent: ViewGroup? = null) {

    val view: View = LayoutInflater.from(context).inflate(R.layout.taboola_native_ad, parent, false)

    /**
     * Null after destroy, which turns applyThumbnailSize into a no-op.
     */
    private var boundAd: TBRecommendationItem? = null
    private val defaultTextColor = Color.parseColor("#3c3c46")
    private val incognitoTextColor = Color.WHITE
    private val defaultBrandingColor = Color.parseColor("#4b000000")
    private val incognitoBrandingColor = Color.parseColor("#a2a2a2")
    private val publicBackgroundColor = context.color(R.color.ads_background_public)
    private val privateBackgroundColor = context.color(R.color.ads_background_private)

    /**
     * Example: an edge of 1440 with density(32) returning 96 gives width 1344 and height
     * 1344*13/25 = 698, with the remainder dropped.
     */
    private fun calculateImageSize(): Pair<Int, Int> {
        val smallestEdge = min(view.displayWidth(), view.displayHeight())
        val imageWidth = smallestEdge - view.density(32)
        // Height keeps a 25:13 ratio to the width
        val imageHeight = imageWidth * 13 / 25
        return Pair(imageWidth, imageHeight)
    }

    private fun applyThumbnailSize(): Pair<Int, Int> {
        val imageSize = calculateImageSize()
        // The thumbnail is fetched again, so resizing affects what is shown only if this is the
        // instance added in bindAd.
        boundAd?.getThumbnailView(view.context)?.apply {
            this.layoutParams.apply {
                width = imageSize.first
                height = imageSize.second
            }
            // Assigning the same params back makes the view request a layout, so the new size is
            // applied.
            this.layoutParams = this.layoutParams
        }
        return imageSize
    }

    fun bindAd(activityContext: Context, nativeAdvertise: TBRecommendationItem, isIncognitoMode: Boolean = false) {
        boundAd = nativeAdvertise
        val adLayout = view.findViewById<ConstraintLayout>(R.id.adLayout)
        // Only the inner adLayout is coloured, not the root view.
        adLayout.setBackgroundColor(if (isIncognitoMode) privateBackgroundColor else publicBackgroundColor)
        // The containers are emptied first, so a rebind replaces the previous item's views instead
        // of adding to them.
        view.findViewById<FrameLayout>(R.id.ad_image_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.ad_title_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.ad_branding_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.ad_image_container).apply {
            val imageView = nativeAdvertise.getThumbnailView(activityContext)
            // A child that still has a parent would make addView throw, so it is detached first.
            imageView.removeFromSuperview()
            this.addView(imageView)
        }
        view.findViewById<FrameLayout>(R.id.ad_title_container).apply {
            val titleView = nativeAdvertise.getTitleView(activityContext)
            titleView.setTextColor(if (isIncognitoMode) incognitoTextColor else defaultTextColor)
            titleView.removeFromSuperview()
            this.addView(titleView)
        }
        view.findViewById<FrameLayout>(R.id.ad_branding_container).apply {
            // A null branding view is left out.
            nativeAdvertise.getBrandingView(activityContext)?.let {
                it.setTextColor(if (isIncognitoMode) incognitoBrandingColor else defaultBrandingColor)
                it.removeFromSuperview()
                this.addView(it)
            }
        }
        val byTaboolaLabel = view.findViewById<TextView>(R.id.by_taboola_label)
        byTaboolaLabel.setTextColor(if (isIncognitoMode) incognitoBrandingColor else defaultBrandingColor)
        view.findViewById<LinearLayout>(R.id.attribution_layout).setOnClickListener(AttributionClickListener(activityContext))
        applyThumbnailSize()
        // Visibility is reported last, after all views are in place and sized.
        nativeAdvertise.notifyVisible()
    }

    fun destroy() {
        boundAd = null
    }

    class AttributionClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            TaboolaApi.getInstance().handleAttributionClick(context)
        }
    }
}
