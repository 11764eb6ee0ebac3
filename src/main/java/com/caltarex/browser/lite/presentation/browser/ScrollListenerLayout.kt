/*
 * A frame layout that offsets every vertical translation by the address bar height, so a
 * translation of 0 places it one bar height lower.
 */
package com.caltarex.browser.lite.presentation.browser

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.caltarex.browser.lite.R
import com.caltarex.extensions.dimen

class ScrollListenerLayout(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY + dimen(R.dimen.address_bar_height))
    }
}
