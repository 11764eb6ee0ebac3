/*
 * Prepares a horizontal news carousel row. Each setupWith call sets the title's side margins for
 * the current orientation, colours the title and container for incognito or normal mode, and
 * passes the list to CarouselNewsView. Dimensions and both colour pairs are resolved once per
 * holder, while incognito state and orientation are read on every bind.
 */
package com.caltarex.news.list.viewholder

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.extensions.color
import com.caltarex.extensions.dimen
import com.caltarex.extensions.isPortrait
import com.caltarex.news.R
import com.caltarex.news.data.News
import com.caltarex.news.list.carousel.CarouselNewsView

class CarouselViewHolder(itemView: View, private val incognitoSettings: IncognitoSettings) : RecyclerView.ViewHolder(itemView) {

    private val titleHorizontalMargin = itemView.dimen(R.dimen.carousel_title_lr_margin)
    /**
     * Landscape margin is the normal title margin plus the speed-dial landscape padding, e.g. 12
     * px plus 24 px gives 36 px.
     */
    private val landscapeTitleHorizontalMargin = itemView.dimen(R.dimen.carousel_title_lr_margin) + itemView.dimen(R.dimen.speed_dial_landscape_lr_padding)
    private val titleTextColorPrivate = itemView.color(R.color.carouselTitleTextPrivate)
    private val titleTextColorPublic = itemView.color(R.color.carouselTitleTextPublic)

    private val backgroundColorPrivate = itemView.color(R.color.carouselBackgroundPrivate)
    private val backgroundColorPublic = itemView.color(R.color.carouselBackgroundPublic)

    fun setupWith(news: List<News>) {
        updateTitleMargins()
        itemView.findViewById<TextView>(R.id.carouselTitle).setTextColor(if (incognitoSettings.isIncognito()) titleTextColorPrivate else titleTextColorPublic)
        // invalidateSnap runs on every bind, before the new list is handed to the carousel.
        itemView.findViewById<CarouselNewsView>(R.id.carouselNewsView).invalidateSnap()
        itemView.findViewById<CarouselNewsView>(R.id.carouselNewsView).setNews(news)
        itemView.findViewById<LinearLayout>(R.id.carouselContainer).setBackgroundColor(if (incognitoSettings.isIncognito()) backgroundColorPrivate else backgroundColorPublic)
    }

    private fun updateTitleMargins() {
        if (itemView.context.isPortrait) {
            val carouselTitle = itemView.findViewById<TextView>(R.id.carouselTitle)
            // The cast requires the title to sit directly in a LinearLayout; any other parent type
            // makes it throw ClassCastException.
            val params = carouselTitle.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = titleHorizontalMargin
            params.rightMargin = titleHorizontalMargin
            // Reassigning layoutParams is what applies the changed margins, since editing the
            // object alone does not request a new layout.
            carouselTitle.layoutParams = params
        } else {
            val carouselTitle = itemView.findViewById<TextView>(R.id.carouselTitle)
            val params = carouselTitle.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = landscapeTitleHorizontalMargin
            params.rightMargin = landscapeTitleHorizontalMargin
            carouselTitle.layoutParams = params
        }
    }
}
