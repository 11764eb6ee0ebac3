/*
 * Inflates one native ad card and fills it from a RevContentNativeAd. bindAd sets the colours from
 * the incognito flag and writes the headline, description, brand and the label given at
 * construction. Then, if the activity is still alive, it loads the image with Glide, wires clicks
 * and sizes the image. The view is created once and reused, so each bind overwrites the previous
 * ad's content. Clicks on title, description, label and image forward the bound ad to the supplied
 * listener until destroy clears them.
 */
package com.caltarex.ads.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.caltarex.ads.R
import com.caltarex.common.utils.glide.RoundedCornersCenterCropTransformation
import com.caltarex.extensions.color
import com.caltarex.extensions.density
import com.caltarex.extensions.displayHeight
import com.caltarex.extensions.displayWidth
import com.caltarex.revcontent.RevContentClickListener
import com.caltarex.revcontent.data.RevContentNativeAd
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import kotlin.math.min

class RevContentNativeAdView(context: Context, parent: ViewGroup? = null, private val adLabel: String) {

    /**
     * Inflated with attachToRoot false, so the caller must add view to a parent itself.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.rev_content_native_ad, parent, false)

    private val publicBackgroundColor = context.color(R.color.ads_background_public)
    private val privateBackgroundColor = context.color(R.color.ads_background_private)
    private val defaultTextColor = Color.parseColor("#3c3c46")
    private val incognitoTextColor = Color.WHITE
    private val defaultBrandingColor = Color.parseColor("#4b000000")
    private val incognitoBrandingColor = Color.parseColor("#a2a2a2")

    /**
     * Width is the shorter screen edge less view.density(32). Example: edge 1080 with density(32)
     * returning 84 gives width 996 and height 996*13/25 = 517, with integer division dropping the
     * remainder.
     */
    private fun calculateImageSize(): Pair<Int, Int> {
        with(view.context.applicationContext) {
            val smallestEdge = min(displayWidth(), displayHeight())
            val imageWidth = smallestEdge - view.density(32)
            // Height keeps a 25:13 ratio to the width
            val imageHeight = imageWidth * 13 / 25
            return Pair(imageWidth, imageHeight)
        }
    }

    /**
     * Looked up afresh on each call, so bindAd and destroy act on the same four views.
     */
    private fun getClickableViews(): List<View> {
        return listOf(
            view.findViewById<TextView>(R.id.native_ad_title),
            view.findViewById<TextView>(R.id.native_ad_description),
            view.findViewById<TextView>(R.id.ad_label),
            view.findViewById<ImageView>(R.id.native_ad_image)
        )
    }

    fun bindAd(
        activityContext: Context,
        nativeAdvertise: RevContentNativeAd,
        clickListener: RevContentClickListener,
        isIncognitoMode: Boolean = false
    ) {
        view.setBackgroundColor(if (isIncognitoMode) privateBackgroundColor else publicBackgroundColor)
        val title = view.findViewById<TextView>(R.id.native_ad_title)
        title.text = nativeAdvertise.headline
        val description = view.findViewById<AppCompatTextView>(R.id.native_ad_description)
        description.text = nativeAdvertise.description
        val brandText = view.findViewById<TextView>(R.id.native_ad_branding)
        brandText.text = nativeAdvertise.brand
        val adLabel = view.findViewById<TextView>(R.id.ad_label)
        adLabel.text = this.adLabel
        view.findViewById<TextView>(R.id.native_ad_title)
            .setTextColor(if (isIncognitoMode) incognitoTextColor else defaultTextColor)
        view.findViewById<TextView>(R.id.native_ad_description)
            .setTextColor(if (isIncognitoMode) incognitoTextColor else defaultTextColor)
        // A context that is not an AppCompatActivity throws ClassCastException here. A destroyed
        // activity ends the bind after the texts and colours are set, leaving the image, listeners
        // and size as the previous bind left them.
        if ((activityContext as AppCompatActivity).isDestroyed) {
            return
        }
        Glide.with(activityContext as FragmentActivity).load(nativeAdvertise.imageUrl)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCornersCenterCropTransformation.initializeOrGet(view.context)))
            .into(view.findViewById<ImageView>(R.id.native_ad_image))
        getClickableViews().forEach {
            it.setOnClickListener(RevContentAdClickListener(clickListener, nativeAdvertise))
        }
        applyImageSize()
    }

    /**
     * The params are changed in place and assigned back, because setting layoutParams makes the
     * view request a new layout.
     */
    private fun applyImageSize(): Pair<Int, Int> {
        val imageSize = calculateImageSize()
        val imageView = view.findViewById<ImageView>(R.id.native_ad_image)
        imageView.layoutParams.apply {
            width = imageSize.first
            height = imageSize.second
            imageView.layoutParams = this
        }
        return imageSize
    }

    /**
     * Only the listeners are removed; texts and image stay, so a later bindAd can reuse the card.
     */
    fun destroy() {
        getClickableViews().forEach {
            it.setOnClickListener(null)
        }
    }

    class RevContentAdClickListener(private val listener: RevContentClickListener, private val ad: RevContentNativeAd) : View.OnClickListener {
        override fun onClick(v: View?) {
            listener.onRevContentAdClicked(ad)
        }
    }
}
