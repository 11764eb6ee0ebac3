/*
 * Primary menu button that reads bm_position from the ExtraFiveCellsLayout styleable of its XML
 * attributes, using 1 when it is absent, and exposes the value read-only as its
 * BottomMenuExtraButton position.
 */
package com.caltarex.bottombarbase.view

import android.content.Context
import android.util.AttributeSet
import com.caltarex.bottombarbase.BottomMenuExtraButton
import com.caltarex.bottombarbase.R

class ExitBottomBarButtonView(context: Context, attributeSet: AttributeSet?) :
    PrimaryMenuButton(context, attributeSet), BottomMenuExtraButton {

    override var position: Int = 1
        private set

    init {
        context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.ExtraFiveCellsLayout,
            0, 0
        ).apply {
            try {
                position = getInteger(R.styleable.ExtraFiveCellsLayout_bm_position, 1)
            } finally {
                // Recycled in finally so the typed array is released even if reading it throws.
                recycle()
            }
        }
    }
}
