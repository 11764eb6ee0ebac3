/*
 * Renders the "add theme" cell of the speed dial themes list. It inflates a fixed layout into a
 * bare view holder and makes the whole row call the supplied callback when tapped. The
 * ThemeWrapper model is ignored, so the cell looks the same whatever item it is bound to.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.browser.lite.R
import com.caltarex.rendererrecyclerview.ViewRenderer

class AddThemeViewRenderer(
    viewType: Int,
    context: Context,
    private val onAddClicked: () -> Unit
) : ViewRenderer<ThemeWrapper, RecyclerView.ViewHolder>(viewType, context) {

    override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // The holder is an anonymous subclass because RecyclerView.ViewHolder is abstract, and
        // attachToRoot is false because the RecyclerView adds the view itself.
        return object : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.list_item_theme_selector_add, parent, false)
        ) {}
    }

    override fun bindView(model: ThemeWrapper, holder: RecyclerView.ViewHolder) {
        holder.itemView.setOnClickListener {
            onAddClicked()
        }
    }

    /**
     * The payload bind sets the same listener as the full bind, so partial updates keep the row
     * clickable.
     */
    override fun bindView(model: ThemeWrapper, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        holder.itemView.setOnClickListener {
            onAddClicked()
        }
    }
}
