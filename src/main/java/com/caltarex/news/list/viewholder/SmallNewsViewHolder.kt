/*
 * Binds one small news card whose look depends on the item's type: a story with title, source and
 * a Glide-loaded image, a loading placeholder with text bars, or an empty slot showing the
 * interceptor layer. setupWith sets side padding and title color first, then one branch per type
 * sets every child's visibility and the card's enabled state. The incognito flag is held for the
 * holder's lifetime but re-read on each call, so a change takes effect on the next bind.
 */
package com.caltarex.news.list.viewholder

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.glide.RoundedCornersCenterCropTransformation
import com.caltarex.extensions.dimen
import com.caltarex.extensions.gone
import com.caltarex.extensions.invisible
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.visible
import com.caltarex.news.R
import com.caltarex.news.data.News
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

class SmallNewsViewHolder(itemView: View, val incognitoSettings: IncognitoSettings) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val incognitoTextColor = Color.WHITE
        const val normalBackgroundColor = Color.WHITE
        val normalTextColor: Int = Color.parseColor("#3c3c46")
        val incognitoBackgroundColor: Int = Color.parseColor("#222222")
    }

    /**
     * Measured once at construction from dimension resources; the landscape value is the sum of
     * both, so it is never smaller than the portrait value when both resources are non-negative.
     */
    val portraitPadding: Int =
        itemView.dimen(R.dimen.feed_powered_label_lr_padding)
    val landscapePadding: Int = itemView.dimen(R.dimen.feed_powered_label_lr_padding) +
            itemView.dimen(R.dimen.speed_dial_landscape_lr_padding)

    /**
     * Only horizontal padding changes; top and bottom are read back from the view so they survive
     * repeated binds.
     */
    fun applyOrientationPadding() {
        if (itemView.isPortrait()) {
            itemView.setPadding(
                portraitPadding,
                itemView.paddingTop,
                portraitPadding,
                itemView.paddingBottom
            )
        } else {
            itemView.setPadding(
                landscapePadding,
                itemView.paddingTop,
                landscapePadding,
                itemView.paddingBottom
            )
        }
    }

    fun setupWith(newsModel: News) {
        applyOrientationPadding()
        itemView.findViewById<TextView>(R.id.title).setTextColor(
            if (incognitoSettings.isIncognito) incognitoTextColor else normalTextColor
        )

        // Holders are recycled, so each branch sets the visibility of all five child views and the
        // enabled state; a holder reused from EMPTY for NEWS, for example, must hide the
        // interceptor again.
        when (newsModel.itemType) {
            News.NewsType.NEWS -> {
                // Clearing the old drawable stops a recycled card from showing the previous
                // story's image while Glide loads the new one.
                itemView.findViewById<ImageView>(R.id.news_image).setImageDrawable(null)
                itemView.isEnabled = true
                itemView.findViewById<ImageView>(R.id.news_image).visible()
                itemView.findViewById<FrameLayout>(R.id.text_placeholder_1).gone()
                itemView.findViewById<FrameLayout>(R.id.text_placeholder_2).gone()
                itemView.findViewById<TextView>(R.id.source).visible()
                itemView.findViewById<TextView>(R.id.title).visible()
                itemView.findViewById<TextView>(R.id.title).text = newsModel.plainTitle
                itemView.findViewById<FrameLayout>(R.id.interceptor).gone()
                itemView.findViewById<TextView>(R.id.source).text = newsModel.source

                // The same placeholder serves while loading and on error, so a failing img load
                // leaves the placeholder for the current mode in place.
                Glide.with(itemView.context)
                    .load(newsModel.img)
                    .apply(
                        RequestOptions()
                            .transform(
                                CenterCrop(),
                                RoundedCornersCenterCropTransformation.initializeOrGet(itemView.context)
                            )
                            .placeholder(getImagePlaceholderRes())
                            .error(getImagePlaceholderRes())
                    )
                    .into(itemView.findViewById<ImageView>(R.id.news_image))

            }
            News.NewsType.PLACEHOLDER -> {
                // Placeholder and empty cards are disabled, while the NEWS branch re-enables a
                // recycled holder.
                itemView.isEnabled = false
                itemView.findViewById<FrameLayout>(R.id.text_placeholder_1).visible()
                itemView.findViewById<FrameLayout>(R.id.text_placeholder_2).visible()
                itemView.findViewById<ImageView>(R.id.news_image).visible()
                itemView.findViewById<TextView>(R.id.title).gone()
                // Cancels any pending Glide load into this view first, so an image that finishes
                // later cannot replace the placeholder set next.
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.news_image))
                itemView.findViewById<ImageView>(R.id.news_image)
                    .setImageResource(getImagePlaceholderRes())
                itemView.findViewById<FrameLayout>(R.id.text_placeholder_1)
                    .setBackgroundResource(getTextPlaceholderRes())
                itemView.findViewById<FrameLayout>(R.id.text_placeholder_2)
                    .setBackgroundResource(getTextPlaceholderRes())
                itemView.findViewById<FrameLayout>(R.id.interceptor).gone()
                itemView.findViewById<TextView>(R.id.source).gone()
            }
            News.NewsType.EMPTY -> {
                itemView.isEnabled = false
                // INVISIBLE rather than GONE keeps these views' space in the layout while showing
                // nothing.
                itemView.findViewById<FrameLayout>(R.id.text_placeholder_1).invisible()
                itemView.findViewById<FrameLayout>(R.id.text_placeholder_2).invisible()
                itemView.findViewById<ImageView>(R.id.news_image).invisible()
                itemView.findViewById<TextView>(R.id.title).gone()
                itemView.findViewById<ImageView>(R.id.news_image)
                    .setImageResource(getImagePlaceholderRes())
                // The interceptor is painted with the background color for the current mode and
                // then shown.
                itemView.findViewById<FrameLayout>(R.id.interceptor).setBackgroundColor(
                    if (incognitoSettings.isIncognito)
                        incognitoBackgroundColor
                    else normalBackgroundColor
                )
                itemView.findViewById<FrameLayout>(R.id.interceptor).visible()
                itemView.findViewById<TextView>(R.id.source).gone()
            }
        }
    }

    /**
     * Both resource helpers pick the private variant while incognito, reading the flag on every
     * call.
     */
    fun getImagePlaceholderRes() =
        if (incognitoSettings.isIncognito)
            R.drawable.news_image_placeholder_private
        else R.drawable.news_image_placeholder

    fun getTextPlaceholderRes() =
        if (incognitoSettings.isIncognito)
            R.drawable.news_text_placeholder_private
        else R.drawable.news_text_placeholder
}
