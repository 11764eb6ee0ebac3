/*
 * Renders trusted-website rows for a renderer-based recycler list. It inflates the row layout and
 * passes each model, together with the delete callback, to the view holder, which wires up the
 * row.
 */
package com.caltarex.privacysetttings.list.trustedwebsites

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.caltarex.privacysetttings.R
import com.caltarex.privacysetttings.data.TrustedWebsiteItemModel
import com.caltarex.rendererrecyclerview.ViewRenderer

class TrustedWebsitesRenderer(
    viewType: Int,
    context: Context,
    private val deleteTrustedWebsiteClickListener: (itemModel: TrustedWebsiteItemModel) -> Unit
) : ViewRenderer<TrustedWebsiteItemModel, TrustedWebsitesViewHolder>(viewType, context) {

    override fun bindView(model: TrustedWebsiteItemModel, holder: TrustedWebsitesViewHolder) {
        holder.setupWith(model, deleteTrustedWebsiteClickListener)
    }

    override fun createViewHolder(parent: ViewGroup?): TrustedWebsitesViewHolder {
        // Passing false leaves the row unattached, because the RecyclerView attaches it itself;
        // the parent is still needed for layout params.
        return TrustedWebsitesViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_trusted_website, parent, false))
    }
}
