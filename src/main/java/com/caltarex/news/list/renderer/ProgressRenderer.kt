/*
 * Renders a progress indicator row in the news list and tints its progress bar with the theme
 * colour found under the name colorPrimary on each bind.
 */
package com.caltarex.news.list.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import com.caltarex.extensions.colorByIdentifier
import com.caltarex.extensions.tint
import com.caltarex.news.R
import com.caltarex.news.data.model.ProgressModel
import com.caltarex.news.list.viewholder.ProgressViewHolder
import com.caltarex.rendererrecyclerview.ViewRenderer

class ProgressRenderer(
    viewType: Int,
    context: Context,
) : ViewRenderer<ProgressModel, ProgressViewHolder>(viewType, context) {
    override fun createViewHolder(parent: ViewGroup?): ProgressViewHolder {
        return ProgressViewHolder(
            LayoutInflater.from(context).inflate(R.layout.view_speed_dial_news_progress, parent, false),
        )
    }

    override fun bindView(model: ProgressModel, holder: ProgressViewHolder) {
        // The ?.let skips tinting when the inflated layout has no news_progress view, so the row
        // is shown untinted rather than failing.
        holder.itemView.findViewById<ProgressBar>(R.id.news_progress)?.let {
            it.tint(context.colorByIdentifier("colorPrimary"))
        }
    }
}
