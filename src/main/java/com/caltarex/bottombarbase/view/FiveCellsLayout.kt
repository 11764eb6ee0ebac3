/*
 * Puts its children in one row of square cells, each one fifth of the width it is offered.
 * onMeasure sizes every child, GONE ones included, and onLayout then places only the children that
 * are not GONE, from left to right.
 */
package com.caltarex.bottombarbase.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class FiveCellsLayout(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var offset = 0
        val childCount = childCount
        for (index in 0 until childCount) {
            val childView = getChildAt(index)
            val childWidth = childView.measuredWidth
            if (childView.visibility != View.GONE) {
                // Each child spans the layout's full measured height, not its own measured height.
                childView.layout(offset, 0, offset + childWidth, measuredHeight)
                offset += childWidth
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // For example, 1080 px offered gives 216 px cells, while the layout's own height still
        // comes from super.onMeasure.
        val cellSide = MeasureSpec.getSize(widthMeasureSpec) / 5
        val childCount = childCount
        for (index in 0 until childCount) {
            getChildAt(index).measure(
                MeasureSpec.makeMeasureSpec(
                    cellSide,
                    MeasureSpec.EXACTLY
                ), MeasureSpec.makeMeasureSpec(cellSide, MeasureSpec.EXACTLY)
            )
        }
    }
}
