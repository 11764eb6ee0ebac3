/*
 * Image view that takes its width from the width measure spec and derives its height from the
 * drawable's intrinsic proportions; with no drawable it measures as a normal image view.
 */
package com.caltarex.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class AspectRatioImageView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (drawable != null) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            // Integer arithmetic: width 300 with a 400 by 200 drawable gives 300 * 200 / 400 =
            // 150.
            val height = width * drawable.intrinsicHeight / drawable.intrinsicWidth
            setMeasuredDimension(width, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
