/*
 * Binds one News into a recycled carousel item: resets the image, visibility and enabled state,
 * fills title and source, then starts a Glide load of bigImageUrl with center crop, rounded
 * corners and a placeholder that depends on incognito mode.
 */
package com.caltarex.news.list.carousel

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.common.utils.glide.RoundedCornersCenterCropTransformation
import com.caltarex.extensions.visible
import com.caltarex.news.R
import com.caltarex.news.data.News
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

class CarouselNewsViewHolder(itemView: View, private val incognitoSettings: IncognitoSettings) : RecyclerView.ViewHolder(itemView) {

    fun setupWith(newsModel: News) {
        val imageResource = if (incognitoSettings.isIncognito()) {
            R.drawable.news_image_placeholder_private
        } else {
            R.drawable.news_image_placeholder
        }

        val applicationContext = itemView.context

        // Clears the earlier item's image so a recycled holder does not show it while the new one
        // loads.
        itemView.findViewById<ImageView>(R.id.news_image).setImageDrawable(null)

        // Holders are reused, so state left by an earlier item is reset here on every bind.
        itemView.isEnabled = true
        itemView.findViewById<ImageView>(R.id.news_image).visible()
        itemView.findViewById<TextView>(R.id.source).visible()
        itemView.findViewById<TextView>(R.id.title).visible()
        itemView.findViewById<TextView>(R.id.title).text = newsModel.plainTitle
        itemView.findViewById<TextView>(R.id.source).text = newsModel.source

        // CenterCrop runs before the rounded-corner transformation, and one drawable serves as
        // both placeholder and error image, so a failed or missing URL leaves the placeholder
        // showing.
        val options = RequestOptions()
            .transform(
                CenterCrop(),
                RoundedCornersCenterCropTransformation.initializeOrGet(applicationContext)
            )
            .placeholder(imageResource)
            .error(imageResource)

        Glide.with(applicationContext)
            .load(newsModel.bigImageUrl)
            .apply(options)
            .into(itemView.findViewById<ImageView>(R.id.news_image))
    }

}
