/*
 * Binds a section header: the name is shown upper-cased, and premium sections pass
 * premiumStarDrawable to the title's setDrawableEnd along with context.density(8).
 */
package com.caltarex.vpn.settings.countrieslist.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.common.extensions.setDrawableEnd
import com.caltarex.extensions.density
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrieslist.data.VpnCountryHeader

class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setupWith(model: VpnCountryHeader, premiumStarDrawable: Drawable?) {
        itemView.findViewById<TextView>(R.id.header_title).text = model.name.toUpperCase()

        if (model.isPremium) {
            itemView.findViewById<TextView>(R.id.header_title)
                .setDrawableEnd(
                    premiumStarDrawable, itemView.findViewById<TextView>(R.id.header_title).context.density(8)
                )
        } else {
            // Clears the end drawable so a recycled holder that last showed a premium header does
            // not keep the star.
            itemView.findViewById<TextView>(R.id.header_title).setDrawableEnd(null, 0)
        }
    }
}
