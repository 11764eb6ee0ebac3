/*
 * Shows a label with the news provider's name: setupWith writes the model's string into
 * news_provider_name, colors it by the incognito flag read at bind time, then sets side padding.
 * Both padding values are resolved once when the holder is built, and each call only chooses
 * between them.
 */
package com.caltarex.news.list.viewholder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.extensions.dimen
import com.caltarex.extensions.isPortrait
import com.caltarex.news.R
import com.caltarex.news.data.model.PoweredByNewsProviderItemModel

class PoweredByNewsProviderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val incognitoTextColor = Color.WHITE
        val normalTextColor: Int = Color.parseColor("#a2a2a2")
    }

    val portraitPadding: Int =
        itemView.context.dimen(R.dimen.feed_powered_label_lr_padding)
    /**
     * Landscape adds the speed-dial side padding to the label padding, so with 16 px and 24 px
     * resources it is 40 px, against 16 px in portrait.
     */
    val landscapePadding: Int = itemView.context.dimen(R.dimen.feed_powered_label_lr_padding) +
            itemView.context.dimen(R.dimen.speed_dial_landscape_lr_padding)

    fun setupWith(model: PoweredByNewsProviderItemModel, incognitoSettings: IncognitoSettings) {
        itemView.findViewById<TextView>(R.id.news_provider_name).text = model.newsProviderString
        itemView.findViewById<TextView>(R.id.news_provider_name).setTextColor(
            if (incognitoSettings.isIncognito) incognitoTextColor else normalTextColor
        )
        applyOrientationPadding()
    }

    /**
     * Only left and right change; top and bottom are read back from the view, so repeated binds
     * never accumulate padding.
     */
    fun applyOrientationPadding() {
        if (itemView.context.isPortrait) {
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
}
