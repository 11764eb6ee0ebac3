/*
 * Binds one row of the theme list: setupWith fills the preview image, the title and the selected
 * and premium badges from a ThemeWrapper each time the row is bound.
 */
package com.caltarex.browser.lite.presentation.settings.speed_dial_themes

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.browser.lite.R
import com.caltarex.common.utils.BaseFsUtils
import com.caltarex.extensions.toggleVisible
import com.caltarex.speeddial.theme.SpeedDialTheme

class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The user's theme shows its own saved image; the others their bundled preview.
     */
    fun setupWith(fsUtils: BaseFsUtils, wrapper: ThemeWrapper) {
        val theme = wrapper.theme
        val preview = itemView.findViewById<ImageView>(R.id.theme_preview)
        // For the user's theme, a saved bitmap is read through fsUtils. When none comes back, the
        // row falls back to the bundled preview, just as it does for every other theme.
        val userImage = if (theme.isUserTheme) SpeedDialTheme.getUserImageBitmap(fsUtils) else null
        if (userImage != null) {
            preview.setImageBitmap(userImage)
        } else {
            preview.setImageResource(theme.previewDrawableResId)
        }
        itemView.findViewById<TextView>(R.id.theme_title).setText(theme.titleResId)
        // Both badges are updated from this wrapper on every bind, because the holder may be
        // reused for another theme.
        itemView.findViewById<ImageView>(R.id.theme_selected).toggleVisible(wrapper.isSelected)
        itemView.findViewById<ImageView>(R.id.theme_premium).toggleVisible(theme.isPremiumTheme)
    }
}
