/*
 * Inflates the native ad layout once per instance and fills it from a StaticNativeAd. Title,
 * description, call to action and privacy icon go into the holder's views through
 * NativeRendererHelper. The main image, background and text colors are applied to views looked up
 * in this instance's own root. The four colors are resolved once at construction, and the
 * incognito flag only chooses between them at bind time.
 */
package com.mopub.nativeads

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.caltarex.ads.R
import com.caltarex.common.utils.glide.RoundedCornersCenterCropTransformation
import com.caltarex.extensions.color
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

class MoPubNativeAdView(context: Context, parent: ViewGroup? = null) {

    /**
     * Passing false for attachToRoot means the parent only supplies layout params, and the caller
     * must attach the returned view itself.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.mopub_native_ad, parent, false)
    private val darkTextColor = Color.parseColor("#3c3c46")
    private val lightTextColor = Color.WHITE
    /**
     * Resolved from the context once, so a later theme or resource change does not affect an
     * existing instance.
     */
    private val publicBackgroundColor = context.color(R.color.ads_background_public)
    private val privateBackgroundColor = context.color(R.color.ads_background_private)

    fun getView(): View = rootView

    internal fun bindAd(holder: StaticNativeViewHolder, staticNativeAd: StaticNativeAd, isIncognito: Boolean = false) {
        NativeRendererHelper.addTextView(holder.titleView, staticNativeAd.title)
        NativeRendererHelper.addTextView(holder.textView, staticNativeAd.text)
        NativeRendererHelper.addTextView(holder.callToActionView, staticNativeAd.callToAction)
        NativeRendererHelper.addPrivacyInformationIcon(
            holder.privacyInformationIconImageView,
            staticNativeAd.privacyInformationIconImageUrl,
            staticNativeAd.privacyInformationIconClickThroughUrl
        )

        // The two transforms run in order: the image is center-cropped first and then passed to
        // the rounded corners transformation.
        Glide.with(rootView.context)
            .load(staticNativeAd.mainImageUrl)
            .apply(
                RequestOptions().transform(
                    CenterCrop(),
                    RoundedCornersCenterCropTransformation.initializeOrGet(rootView.context)
                )
            )
            .into(rootView.findViewById<ImageView>(R.id.native_ad_image))

        // Incognito picks the private background with white text, and otherwise the public
        // background with dark text.
        rootView.setBackgroundColor(
            if (isIncognito) privateBackgroundColor else publicBackgroundColor
        )
        rootView.findViewById<TextView>(R.id.native_ad_title).setTextColor(
            if (isIncognito) lightTextColor else darkTextColor
        )
        // The generic findViewById casts to AppCompatTextView, so a different view type under this
        // id would throw ClassCastException.
        rootView.findViewById<AppCompatTextView>(R.id.native_ad_description).setTextColor(
            if (isIncognito) lightTextColor else darkTextColor
        )
    }
}
