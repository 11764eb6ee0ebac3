/*
 * Renders a news entry as a compact list row, the counterpart of the big renderer. The small
 * layout is inflated and the incognito settings are handed to the holder, then bindView fills the
 * row from model.news.
 */
package com.caltarex.news.list.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.news.NewsOnClickListener
import com.caltarex.news.R
import com.caltarex.news.data.News
import com.caltarex.news.data.model.SmallNewsItemModel
import com.caltarex.news.list.viewholder.SmallNewsViewHolder
import com.caltarex.rendererrecyclerview.ViewRenderer

class SmallNewsViewRenderer(
    viewType: Int,
    context: Context,
    val privacySettings: IncognitoSettings,
    private val clickListener: NewsOnClickListener,
) : ViewRenderer<SmallNewsItemModel, SmallNewsViewHolder>(viewType, context) {
    override fun createViewHolder(parent: ViewGroup?): SmallNewsViewHolder {
        return SmallNewsViewHolder(
            LayoutInflater.from(context).inflate(R.layout.list_item_news_small, parent, false),
            privacySettings,
        )
    }

    override fun bindView(model: SmallNewsItemModel, holder: SmallNewsViewHolder) {
        holder.setupWith(model.news)
        // Taps on entries whose type is not NEWS are ignored without calling the listener.
        holder.itemView.setOnClickListener {
            if (model.news.itemType == News.NewsType.NEWS) {
                clickListener.onNewsItemClicked(model.news)
            }
        }
        // A NEWS entry returns true to consume the long press, and any other type returns false so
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
