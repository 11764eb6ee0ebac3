/*
 * Binds ThemeWrapper items into inflated theme selector rows and forwards each row click, with its
 * adapter position, to the ThemeClickListener. fsUtils is injected in init, so it is set before
 * any row is bound and handed to each holder.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.browser.lite.R
import com.caltarex.common.utils.BaseFsUtils
import com.caltarex.rendererrecyclerview.ViewRenderer
import com.ioc.Ioc
import javax.inject.Inject

class ThemeViewRenderer(
    viewType: Int,
    context: Context,
    private val clickListener: ThemeClickListener,
) : ViewRenderer<ThemeWrapper, ThemeViewHolder>(viewType, context) {
    @Inject
    lateinit var fsUtils: BaseFsUtils

    init {
        Ioc.inject(this)
    }

    override fun bindView(model: ThemeWrapper, holder: ThemeViewHolder) {
        bindThemeItem(model, holder)
    }

    /**
     * Payloads are ignored, so a partial update rebinds the whole item.
     */
    override fun bindView(model: ThemeWrapper, holder: ThemeViewHolder, payloads: List<Any>) {
        bindThemeItem(model, holder)
    }

    override fun createViewHolder(parent: ViewGroup?): ThemeViewHolder {
        return ThemeViewHolder(
            LayoutInflater.from(context).inflate(R.layout.list_item_theme_selector, parent, false)
        )
    }

    private fun bindThemeItem(theme: ThemeWrapper, holder: ThemeViewHolder) {
        holder.setupWith(fsUtils, theme)
        holder.itemView.setOnClickListener {
            // The position is read at click time, not bind time, so it follows later moves in the
            // adapter.
            clickListener.onThemeClicked(theme, holder.adapterPosition)
        }
    }

}
