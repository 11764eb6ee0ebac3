/*
 * Image button that shows one destination's icon and reports clicks for it. From API 21 it uses
 * the theme's borderless selectable background, which gives touch feedback without a box; older
 * versions get a plain white background.
 */
package com.caltarex.common.dialogs.share

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageButton

@SuppressLint("ViewConstructor")
class ShareDestinationView(context: Context, shareDestination: ShareDestination, shareClickListener: ShareClickListener) : AppCompatImageButton(context) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val resolvedAttrTypedValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, resolvedAttrTypedValue, true)

            // Passing true to resolveAttribute follows references, so resourceId names the final
            // drawable.
            this.setBackgroundResource(resolvedAttrTypedValue.resourceId)
        } else {
            setBackgroundColor(Color.WHITE)
        }

        setImageResource(shareDestination.iconResId)
        setOnClickListener(ShareDestinationClickListener(shareClickListener, shareDestination))
    }


}
