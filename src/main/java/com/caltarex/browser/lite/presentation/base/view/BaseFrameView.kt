/*
 * Keeps one child on show at a time, acting as a stack of full-size screens inside an animatable
 * layout. Adding a child hides every existing child and shows the new one. removeLastAnimated
 * shrinks and fades the top child, reveals the one beneath it, and then drops the top child from
 * the layout. Vertical translation is read and written relative to the address bar height, so
 * callers never see that offset.
 */
package com.caltarex.browser.lite.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.caltarex.AnimateableLayout
import com.caltarex.browser.lite.R
import com.caltarex.extensions.dimen
import com.caltarex.extensions.gone
import com.caltarex.extensions.isVisible
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.extensions.visible

class BaseFrameView(context: Context, attrs: AttributeSet) : AnimateableLayout(context, attrs) {
    init {
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    private inline val addressBarHeight get() = dimen(R.dimen.address_bar_height)

    /**
     * A child that already belongs to this frame is only shown again and keeps its index, and the
     * early return also skips the check that makes the frame visible.
     */
    override fun addView(child: View?) {
        if (child == null) return
        // Only the newly added child stays visible
        for (index in 0 until childCount) {
            getChildAt(index).gone()
        }

        if (child.parent != null) {
            if (child.parent == this) {
                child.visible()
                return
            } else {
                child.removeFromSuperview()
                super.addView(child)
                child.visible()
            }
        } else {
            child.removeFromSuperview()
            super.addView(child)
            child.visible()
        }

        if (!isVisible()) visible()
    }

    // Translation is exposed relative to the address bar offset
    override fun getTranslationY(): Float = super.getTranslationY() - addressBarHeight

    /**
     * With an address bar height of 56, setTranslationY(0) stores 56 and getTranslationY() then
     * returns 0.
     */
    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY + addressBarHeight)
    }

    fun removeLastAnimated(onComplete: Runnable) {
        // If the frame is empty, the callback runs at once and no animation starts.
        if (childCount == 0) {
            onComplete.run()
            return
        }
        val view = getChildAt(childCount - 1)
        // The child beneath is shown before the animation starts, so it is already in place as the
        // top child fades.
        if (childCount > 1) getChildAt(childCount - 2).visible()

        view.animate()
                .scaleX(0.9f)
                .scaleY(0.9f)
                .alpha(0.6f)
                .setDuration(250)
                .withEndAction {
                    // The child leaves the layout, so a second call dismisses the next one.
                    removeView(view)
                    onComplete.run()
                }
                .start()
    }
}
