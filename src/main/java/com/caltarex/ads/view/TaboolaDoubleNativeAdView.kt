/*
 * Shows two Taboola recommendations in one inflated layout. bindAds does nothing unless both items
 * are present. It then sets the background, fills each ad's image, title and branding containers
 * with views the item supplies, colours the shared label and reports both items visible. The first
 * and second binds must run in that order: the first clears the ads list and puts its item at
 * index 0, and the second inserts at index 1, which needs that element present. Both binds set a
 * listener on the same attribution layout, so the second one is what stays.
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
import com.caltarex.ads.R
import com.caltarex.extensions.color
import com.caltarex.extensions.density
import com.caltarex.extensions.displayHeight
import com.caltarex.extensions.displayWidth
import com.caltarex.extensions.removeFromSuperview
import com.taboola.android.api.TBRecommendationItem
import com.taboola.android.api.TaboolaApi
import kotlin.math.min

class TaboolaDoubleNativeAdView(context: Context, parent: ViewGroup? = null) {

    val view: View = LayoutInflater.from(context).inflate(R.layout.double_taboola_native_ad, parent, false)

    private val defaultTextColor = Color.parseColor("#3c3c46")
    private val incognitoTextColor = Color.WHITE
    private val defaultBrandingColor = Color.parseColor("#4b000000")
    private val incognitoBrandingColor = Color.parseColor("#a2a2a2")
    private val publicBackgroundColor = context.color(R.color.ads_background_public)
    private val privateBackgroundColor = context.color(R.color.ads_background_private)

    /**
     * Holds the bound pair at index 0 and 1. It is emptied by bindFirstAd and by destroy.
     */
    private val ads = mutableListOf<TBRecommendationItem>()

    fun bindAds(activityContext: Context, firstAd: TBRecommendationItem?, secondAd: TBRecommendationItem?, isIncognito: Boolean) {
        // If either item is missing, the view keeps whatever the previous bind showed.
        if (firstAd == null || secondAd == null) {
            return
        }
        view.setBackgroundColor(if (isIncognito) privateBackgroundColor else publicBackgroundColor)
        bindFirstAd(activityContext, firstAd, isIncognito)
        bindSecondAd(activityContext, secondAd, isIncognito)
        view.findViewById<TextView>(R.id.by_taboola_label).setTextColor(if (isIncognito) incognitoBrandingColor else defaultBrandingColor)
        // Visibility is reported only after both ads are in the view.
        firstAd.notifyVisible()
        secondAd.notifyVisible()
    }

    /**
     * Only the item list is emptied; the views added from the items remain in their containers.
     */
    fun destroy() {
        this.ads.clear()
    }

    private fun bindFirstAd(context: Context, item: TBRecommendationItem, isIncognitoMode: Boolean) {
        // The list is cleared before index 0 and 1 are inserted, so a repeated bind without
        // destroy keeps only the current pair.
        ads.clear()
        ads.add(0, item)
        // Emptying the three containers first keeps a rebind from stacking the old item's views
        // beside the new ones.
        view.findViewById<FrameLayout>(R.id.first_ad_image_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.first_ad_title_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.first_ad_branding_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.first_ad_image_container).apply {
            val imageView = item.getThumbnailView(context)
            // The view is detached first because addView throws when the child still has a parent.
            imageView.removeFromSuperview()
            this.addView(imageView)
        }
        view.findViewById<FrameLayout>(R.id.first_ad_title_container).apply {
            val titleView = item.getTitleView(context)
            titleView.setTextColor(if (isIncognitoMode) incognitoTextColor else defaultTextColor)
            titleView.removeFromSuperview()
            this.addView(titleView)
        }
        view.findViewById<FrameLayout>(R.id.first_ad_branding_container).apply {
            // A null branding view is left out.
            item.getBrandingView(context)?.let {
                it.setTextColor(if (isIncognitoMode) incognitoBrandingColor else defaultBrandingColor)
                it.removeFromSuperview()
                this.addView(it)
            }
        }
        // bindSecondAd replaces this with its own listener on the same view. Both listeners call
        // the same TaboolaApi attribution handler.
        view.findViewById<LinearLayout>(R.id.attribution_layout).setOnClickListener(FirstAttributionClickListener(context))
        applyThumbnailSize(item)
    }

    private fun bindSecondAd(context: Context, item: TBRecommendationItem, isIncognitoMode: Boolean) {
        // This throws IndexOutOfBoundsException on an empty list, so it must follow bindFirstAd.
        ads.add(1, item)
        view.findViewById<FrameLayout>(R.id.second_ad_image_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.second_ad_title_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.second_ad_branding_container).removeAllViews()
        view.findViewById<FrameLayout>(R.id.second_ad_image_container).apply {
            val imageView = item.getThumbnailView(context)
            imageView.removeFromSuperview()
            this.addView(imageView)
        }
        view.findViewById<FrameLayout>(R.id.second_ad_title_container).apply {
            val titleView = item.getTitleView(context)
            titleView.setTextColor(if (isIncognitoMode) incognitoTextColor else defaultTextColor)
            titleView.removeFromSuperview()
            this.addView(titleView)
        }
        view.findViewById<FrameLayout>(R.id.second_ad_branding_container).apply {
            // A null branding view is left out.
            item.getBrandingView(context)?.let {
                it.setTextColor(if (isIncognitoMode) incognitoBrandingColor else defaultBrandingColor)
                it.removeFromSuperview()
                this.addView(it)
            }
        }
        view.findViewById<LinearLayout>(R.id.attribution_layout).setOnClickListener(SecondAttributionClickListener(context))
        applyThumbnailSize(item)
    }

    /**
     * Example: a shortest edge of 720 with density(32) returning 64 gives width 656 and height
     * 656*13/25 = 341 after integer division.
     */
    private fun calculateImageSize(): Pair<Int, Int> {
        val smallestEdge = min(view.displayWidth(), view.displayHeight())
        val imageWidth = smallestEdge - view.density(32)
        // Height keeps a 25:13 ratio to the width
        val imageHeight = imageWidth * 13 / 25
        return Pair(imageWidth, imageHeight)
    }

    /**
     * The item is asked for its thumbnail again, so the size reaches the displayed image only if
     * getThumbnailView returns the instance added to the container. Assigning the params back
     * makes the view request a layout.
     */
    private fun applyThumbnailSize(item: TBRecommendationItem): Pair<Int, Int> {
        val imageSize = calculateImageSize()
        val thumbnailView = item.getThumbnailView(view.context)
        thumbnailView.layoutParams = thumbnailView.layoutParams?.apply {
            width = imageSize.first
            height = imageSize.second
        }
        return imageSize
    }

    class FirstAttributionClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            TaboolaApi.getInstance().handleAttributionClick(context)
        }
    }

    class SecondAttributionClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            TaboolaApi.getInstance().handleAttributionClick(context)
        }
    }
}
