/*
 * Supplies the generic tab icon that the screenshot manager shows while a screenshot loads or when
 * none exists.
 */
package com.caltarex.browser.lite.utils.picasso

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.utils.picasso.TabsScreenshotManagerImplementation.contextProvider

internal object PlaceholderDrawableProvider : () -> Drawable {

    override fun invoke(): Drawable {
        // The non-null assertion throws if getDrawable returns null for this resource.
        return ContextCompat.getDrawable(contextProvider.context(), R.drawable.ic_tab_icon_placeholder)!!
    }
}
