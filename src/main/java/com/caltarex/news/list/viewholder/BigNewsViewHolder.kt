/*
 * Fills a large news card from a News item according to its itemType. PLACEHOLDER and EMPTY show a
 * local placeholder drawable, hide title and source and disable the row, while NEWS shows the text
 * and loads bigImageUrl with Glide. Each bind first resets the horizontal padding for the current
 * orientation, because both paddings are computed once per holder but orientation can differ
 * between binds. The placeholder drawable switches to a private variant when incognito mode is on.
 */
package com.caltarex.news.list.viewholder

import android.view.View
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

class BigNewsViewHolder(itemView: View, private val incognitoSettings: IncognitoSettings) : RecyclerView.ViewHolder(itemView) {

    private val horizontalPadding = itemView.dimen(R.dimen.feed_big_news_lr_padding)

    /**
     * Landscape padding adds the speed-dial landscape padding to the normal one, e.g. 16 px plus
     * 24 px gives 40 px on each side.
     */
    private val landscapeHorizontalPadding = itemView.dimen(R.dimen.feed_big_news_lr_padding) + itemView.dimen(R.dimen.speed_dial_landscape_lr_padding)

    fun setupWith(newsModel: News) {
        // Read on every bind, so a rebind after incognito mode changes picks the matching
        // drawable.
        val placeholderImage =
            if (incognitoSettings.isIncognito()) R.drawable.news_image_placeholder_private else R.drawable.news_image_placeholder

        updatePadding()
        when (newsModel.itemType) {
            News.NewsType.PLACEHOLDER -> {
                with(itemView) {
                    // Every branch sets isEnabled explicitly because one holder is reused across
                    // item types.
                    isEnabled = false
                    findViewById<ImageView>(R.id.news_image).visible()
                    findViewById<TextView>(R.id.title).gone()
                    findViewById<ImageView>(R.id.news_image).setImageResource(placeholderImage)
                    findViewById<TextView>(R.id.source).gone()
                }
            }

            News.NewsType.NEWS -> {
                with(itemView) {
                    // Clears any image a reused holder may still show before Glide starts the new
                    // request.
                    findViewById<ImageView>(R.id.news_image).setImageDrawable(null)
                    isEnabled = true
                    findViewById<ImageView>(R.id.news_image).visible()
                    findViewById<TextView>(R.id.source).visible()
                    findViewById<TextView>(R.id.title).visible()
                    findViewById<TextView>(R.id.title).text = newsModel.plainTitle
                    findViewById<TextView>(R.id.source).text = newsModel.source
                    Glide.with(context)
                        .load(newsModel.bigImageUrl)
                        .apply(
                            RequestOptions()
                                .transform(CenterCrop(), RoundedCornersCenterCropTransformation.initializeOrGet(context))
                                .placeholder(placeholderImage)
                                .error(placeholderImage)
                        )
                        .into(findViewById<ImageView>(R.id.news_image))
                }
            }

            News.NewsType.EMPTY -> {
                with(itemView) {
                    isEnabled = false
                    // Differs from PLACEHOLDER only in calling invisible() instead of visible() on
                    // the image.
                    findViewById<ImageView>(R.id.news_image).invisible()
                    findViewById<TextView>(R.id.title).gone()
                    findViewById<ImageView>(R.id.news_image).setImageResource(placeholderImage)
                    findViewById<TextView>(R.id.source).gone()
                }
            }
        }
    }

    private fun updatePadding() {
        with(itemView) {
            if (isPortrait()) {
                setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
            } else {
                setPadding(landscapeHorizontalPadding, paddingTop, landscapeHorizontalPadding, paddingBottom)
            }
        }
    }
}
