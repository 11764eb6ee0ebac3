/*
 * Renders a horizontally scrollable carousel of news as one list row. createViewHolder inflates
 * the carousel layout and registers the incognito settings with its CarouselNewsView once per
 * holder. bindView attaches the snap and item-click listeners and fills the holder, and
 * onViewRecycled detaches both listeners again.
 */
package com.caltarex.news.list.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.news.NewsOnClickListener
import com.caltarex.news.R
import com.caltarex.news.data.model.CarouselNewsItemModel
import com.caltarex.news.list.carousel.CarouselNewsView
import com.caltarex.news.list.viewholder.CarouselViewHolder
import com.caltarex.rendererrecyclerview.ViewRenderer

class CarouselViewRenderer(
    viewType: Int,
    context: Context,
    private val incognitoSettings: IncognitoSettings,
    private val clickListener: NewsOnClickListener,
    private val carouselSwipeListener: () -> Unit,
) : ViewRenderer<CarouselNewsItemModel, CarouselViewHolder>(viewType, context) {
    override fun createViewHolder(parent: ViewGroup?): CarouselViewHolder {
        return CarouselViewHolder(
            LayoutInflater.from(context).inflate(R.layout.list_item_carousel, parent, false).apply {
                // This runs inside apply, so the inner view is set up before the holder is built
                // around it and not again on every bind.
                findViewById<CarouselNewsView>(R.id.carouselNewsView).registerRendererWithIncognitoSettings(incognitoSettings)
            },
            incognitoSettings,
        )
    }

    override fun bindView(model: CarouselNewsItemModel, holder: CarouselViewHolder) {
        holder.itemView.findViewById<CarouselNewsView>(R.id.carouselNewsView).setSnapListener(carouselSwipeListener)
        holder.setupWith(model.news)
        holder.itemView.findViewById<CarouselNewsView>(R.id.carouselNewsView).setOnItemClickListener(clickListener)
    }

    /**
     * Both listeners set in bindView are cleared here, so the view keeps no callbacks while it
     * waits in the pool, and the next bind sets them again.
     */
    override fun onViewRecycled(item: CarouselNewsItemModel, holder: CarouselViewHolder) {
        super.onViewRecycled(item, holder)
        holder.itemView.findViewById<CarouselNewsView>(R.id.carouselNewsView).setOnItemClickListener(null)
        holder.itemView.findViewById<CarouselNewsView>(R.id.carouselNewsView).setSnapListener(null)
    }
}
