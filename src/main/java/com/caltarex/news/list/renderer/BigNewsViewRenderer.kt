/*
 * Renders a news entry as a large list row. createViewHolder inflates the big layout and gives the
 * holder the incognito settings, then bindView fills the holder from model.news and routes taps to
 * the shared click listener.
 */
package com.caltarex.news.list.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.news.NewsOnClickListener
import com.caltarex.news.R
import com.caltarex.news.data.News
import com.caltarex.news.data.model.BigNewsItemModel
import com.caltarex.news.list.viewholder.BigNewsViewHolder
import com.caltarex.rendererrecyclerview.ViewRenderer

class BigNewsViewRenderer(
    viewType: Int,
    context: Context,
    private val incognitoSettings: IncognitoSettings,
    private val clickListener: NewsOnClickListener,
) : ViewRenderer<BigNewsItemModel, BigNewsViewHolder>(viewType, context) {
    /**
     * The view is inflated with attachToRoot false because the list attaches the row itself, so
     * parent only supplies layout parameters.
     */
    override fun createViewHolder(parent: ViewGroup?): BigNewsViewHolder {
        return BigNewsViewHolder(
            LayoutInflater.from(context).inflate(R.layout.list_item_news_big, parent, false),
            incognitoSettings,
        )
    }

    override fun bindView(model: BigNewsItemModel, holder: BigNewsViewHolder) {
        holder.setupWith(model.news)
        // Each bind replaces the listeners so they capture this model, and taps on entries whose
        // type is not NEWS do nothing.
        holder.itemView.setOnClickListener {
            if (model.news.itemType == News.NewsType.NEWS) {
                clickListener.onNewsItemClicked(model.news)
            }
        }
        // A NEWS entry consumes the long press by returning true, and other types return false so
        // the press stays unhandled.
        holder.itemView.setOnLongClickListener {
            if (model.news.itemType == News.NewsType.NEWS) {
                clickListener.onNewsItemLongClicked(model.news)
                true
            } else {
                false
            }
        }
    }
}
