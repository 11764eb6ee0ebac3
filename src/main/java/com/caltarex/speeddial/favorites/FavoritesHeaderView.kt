/*
 * Draws a single header title inside a plain View. show() only stores the paint and text. The next
 * onLayout builds a middle-truncated text layout as wide as the view, then clears the pending
 * string, so later layout passes keep the existing layout. onDraw places that layout densityf(16)
 * from the left edge and centres it vertically, so nothing appears until a layout pass follows
 * show().
 */
package com.caltarex.speeddial.favorites

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import com.caltarex.extensions.boringText
import com.caltarex.extensions.densityf
import com.caltarex.extensions.getLayoutAlignment
import com.caltarex.extensions.isRtl

class FavoritesHeaderView(context: Context?) : View(context) {
    var headerTextPaint: TextPaint? = null

    var titleLayout: Layout? = null

    var titleString: String? = null

    override fun onDraw(canvas: Canvas) {
        titleLayout?.let { layout ->
            canvas.translate(densityf(16), (this.height / 2 - layout.height / 2).toFloat())
            layout.draw(canvas)
        }
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paint = headerTextPaint
        val title = titleString
        if (paint != null && title != null) {
            // In RTL the title decides its own alignment. Otherwise it uses ALIGN_NORMAL.
            val alignment = if (isRtl()) title.getLayoutAlignment() else Layout.Alignment.ALIGN_NORMAL
            titleLayout = boringText(title, paint, width, TextUtils.TruncateAt.MIDDLE, alignment)
            titleString = null
        }
    }

    fun show(title: String, headerTextPaint: TextPaint) {
        this.headerTextPaint = headerTextPaint
        titleString = title
    }

    override fun toString(): String {
        return favoritesHeaderView
    }
}
