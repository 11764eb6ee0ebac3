/*
 * Renders the attribution row for the news provider. Unlike the news renderers, it hands the
 * incognito settings to the holder at bind time rather than to the holder's constructor.
 */
package com.caltarex.news.list.renderer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.common.settings.incognito.IncognitoSettings
import com.caltarex.news.R
import com.caltarex.news.data.model.PoweredByNewsProviderItemModel
import com.caltarex.news.list.viewholder.PoweredByNewsProviderViewHolder
import com.caltarex.rendererrecyclerview.ViewRenderer

class PoweredByNewsProviderViewRenderer(
    viewType: Int,
    context: Context,
    private val incognitoSettings: IncognitoSettings,
) : ViewRenderer<PoweredByNewsProviderItemModel, PoweredByNewsProviderViewHolder>(viewType, context) {
    override fun createViewHolder(parent: ViewGroup?): PoweredByNewsProviderViewHolder {
        return PoweredByNewsProviderViewHolder(
            LayoutInflater.from(context).inflate(R.layout.list_item_powered_by_microsoft, parent, false)
        )
    }

    /**
     * Each bind passes both the model and the settings, so the holder reads them afresh for
     * whichever model it now shows.
     */
    override fun bindView(model: PoweredByNewsProviderItemModel, holder: PoweredByNewsProviderViewHolder) {
        holder.setupWith(model, incognitoSettings)
    }
}
