package com.caltarex.browser.lite.utils.picasso

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.utils.picasso.TabsScreenshotManagerImplementation.contextProvider

internal object SpeedDialDrawableProvider : () -> Drawable {

    override fun invoke(): Drawable {
        // The non-null assertion throws if getDrawable returns null for this resource.
        return ContextCompat.getDrawable(contextProvider.context(), R.drawable.ic_tab_icon_speeddial)!!
    }

}
