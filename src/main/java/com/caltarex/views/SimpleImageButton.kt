/*
 * Draws one of two icon drawables centred in a plain View. On each draw it picks the enabled or
 * the disabled icon from the view's current enabled state.
 */
package com.caltarex.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

@SuppressLint("ViewConstructor")
class SimpleImageButton(context: Context, private val enableIconDrawable: Drawable, private val disableIconDrawable: Drawable): View(context) {

    /**
     * Both size getters read only the enabled icon, so a disabled icon of another size is not
     * reflected.
     */
    fun iconWidth() = enableIconDrawable.intrinsicWidth
    fun iconHeight() = enableIconDrawable.intrinsicHeight

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val originalDrawable = if (isEnabled) {
            enableIconDrawable
        } else {
            disableIconDrawable
        }

        // Integer halves centre the icon: a 100-pixel width and a 24-pixel icon give 50-12=38 to
        // 50+12=62, and a 25-pixel icon also gives 38..62.
        originalDrawable.setBounds(
            width / 2 - originalDrawable.intrinsicWidth / 2,
            height / 2 - originalDrawable.intrinsicHeight / 2,
            width / 2 + originalDrawable.intrinsicWidth / 2,
            height / 2 + originalDrawable.intrinsicHeight / 2
        )

        originalDrawable.draw(canvas)
    }
}
