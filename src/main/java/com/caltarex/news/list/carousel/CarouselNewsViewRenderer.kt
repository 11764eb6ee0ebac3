/*
 * Renderer that inflates carousel_single_list_item_news into a CarouselNewsViewHolder and, on each
 * bind, fills the holder and wires clicks to the given NewsOnClickListener.
 */
package com.caltarex.news.list.carousel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.news.NewsOnClickListener
import com.caltarex.news.R
import com.caltarex.rendererrecyclerview.ViewRenderer

class CarouselNewsViewRenderer(
    viewType: Int,
    context: Context,
    private val incognitoSettings: IncognitoSettings,
    private val clickListener: NewsOnClickListener
) : ViewRenderer<CarouselNewsItemModel, CarouselNewsViewHolder>(viewType, context) {

    override fun bindView(model: CarouselNewsItemModel, holder: CarouselNewsViewHolder) {
        holder.setupWith(model.news)
        // Listeners are set on every bind, replacing those of whatever model the recycled holder
        // showed before.
        holder.itemView.setOnClickListener { clickListener.onNewsItemClicked(model.news) }
        holder.itemView.setOnLongClickListener {
            clickListener.onNewsItemLongClicked(model.news)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    override fun createViewHolder(parent: ViewGroup?): CarouselNewsViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.carousel_single_list_item_news, parent, false)
        return CarouselNewsViewHolder(itemView, incognitoSettings)
    }

}
