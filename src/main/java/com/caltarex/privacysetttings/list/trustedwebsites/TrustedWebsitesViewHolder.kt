/*
 * Fills one trusted-website row with the stored host as its title, a delete button that hands the
 * row's model to the callback, and a favicon that Picasso loads with a fallback drawable.
 */
package com.caltarex.privacysetttings.list.trustedwebsites

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.privacysetttings.R
import com.caltarex.privacysetttings.data.TrustedWebsiteItemModel
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

class TrustedWebsitesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setupWith(
        model: TrustedWebsiteItemModel,
        deleteTrustedWebsiteClickListener: (itemModel: TrustedWebsiteItemModel) -> Unit
    ) {
        val trustedWebsiteEntity = model.trustedWebsiteEntity
        itemView.findViewById<TextView>(R.id.title).text = trustedWebsiteEntity.host

        // Each bind replaces the click listener, so a recycled row only ever reports the model it
        // was last bound to.
        itemView.findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            deleteTrustedWebsiteClickListener.invoke(model)
        }

        val faviconUrl = "alohaRemoteImage:http://${trustedWebsiteEntity.host}"
        Picasso.with(itemView.context)
            .load(faviconUrl)
            .apply {
                // Picasso caches under the host instead of the full request string, and the same
                // placeholder shows while loading and when the load fails.
                stableKey(trustedWebsiteEntity.host)
                placeholder(R.drawable.ic_trusted_website_placeholder)
                error(R.drawable.ic_trusted_website_placeholder)
            }
            .into(itemView.findViewById<RoundedImageView>(R.id.icon))
    }
}
