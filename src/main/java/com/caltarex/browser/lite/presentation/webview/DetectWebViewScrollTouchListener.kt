/*
 * Handles vertical drags by hand while the UI translation listener reports scrolling as disabled.
 * Each move shifts the address bar, the content and the bottom bar by the change in raw Y since
 * the previous event. When the finger lifts, the listener gets the start and end positions.
 * isUpMove and isInScrollingProcess sit in the companion, so every instance shares them and other
 * code can read them. The listener never consumes events.
 */
package com.caltarex.browser.lite.presentation.webview

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.browser.lite.presentation.main.UiTranslationListener
import com.caltarex.extensions.density
import kotlin.math.abs

class DetectWebViewScrollTouchListener(
    val context: Context,
) : View.OnTouchListener {

    companion object {
        /**
         * These companion flags are process-wide, so every listener instance reads and overwrites
         * the same values.
         */
        var isUpMove = false
        var isInScrollingProcess = false

        const val IS_IN_SCROLLING_PROCESS_THRESHOLD = 8
    }

    private var downY = 0f
    /**
     * Float.MIN_VALUE is a sentinel for "no previous event" and is checked by equality.
     */
    private var lastY = Float.MIN_VALUE

    private val addressBarHeight = context.resources.getDimension(R.dimen.address_bar_height).toInt()
    private val bottomBarHeight = context.resources.getDimension(R.dimen.bottom_bar_primary_menu_height).toInt()
    private val touchSlop: Int = context.density(10)

    private fun getUiTranslationListener(): UiTranslationListener? {
        return (context as? MainActivity)?.liteBrowserUi?.uiTranslatorListener
    }

    // Moves the address bar, content and bottom bar by the gesture delta, keeping each within its bounds
    private fun translateBars(yDiff: Float) {
        getUiTranslationListener()?.let {
            val initialAddressBarY = it.getAddressBarTranslationY()
            val initialContentY = it.getContentTranslationY()
            // Negated so that, like the address bar, negative means hidden. For example, with a
            // bottom bar height of 150, a translation of 150 gives -150; a yDiff of +40 gives
            // -110, which is sent back as 110.
            val initialBottomBarY = -it.getBottomBarTranslationY()

            // The boolean returned here decides whether the content is moved below: content is
            // translated only when this returns false.
            val canScrollVertically = it.onScrollChanged(yDiff.toInt())

            var addressBarY = initialAddressBarY + yDiff
            var contentY = initialContentY + yDiff

            // With an address bar height of 100, a start of -30 and a yDiff of -90, the sum is
            // -120, which is clamped to -100.
            addressBarY = addressBarY.coerceIn(-addressBarHeight.toFloat(), 0f)
            contentY = contentY.coerceIn(-addressBarHeight.toFloat(), 0f)

            var minBottomBarY = -bottomBarHeight.toFloat()

            var bottomBarY = initialBottomBarY + yDiff
            // The lower bound allows the bottom bar to travel 2 px further than its height.
            bottomBarY = bottomBarY.coerceIn(minBottomBarY - 2, 0f)

            if (addressBarY != initialAddressBarY) {
                it.translateAddressBar(addressBarY)
            }

            if (contentY != initialContentY && !canScrollVertically) {
                it.translateContentY(contentY)
            }

            // Unlike the other two, the bottom bar is set on every move, even when its value has
            // not changed.
            it.translateBottomBar(-bottomBarY)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
        // All tracking is skipped while scrolling is enabled or while no listener can be reached
        // from a MainActivity context.
        if (getUiTranslationListener()?.isScrollEnabled() == false) {
            if (view == null) return false
            if (!view.hasFocus()) {
                view.requestFocus()
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    downY = motionEvent.rawY
                    isInScrollingProcess = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // This is an incremental delta. For a down at 500 followed by moves to 490 and
                    // 470, the diffs are -10 and then -20.
                    val diff = motionEvent.rawY - if (lastY == Float.MIN_VALUE) downY else lastY

                    if (!isInScrollingProcess && abs(diff) > IS_IN_SCROLLING_PROCESS_THRESHOLD) {
                        isInScrollingProcess = true
                    }

                    translateBars(diff)

                    // Set once the finger is more than touchSlop above the down point; only
                    // ACTION_UP clears it.
                    if (!isUpMove && downY - motionEvent.rawY > touchSlop) {
                        isUpMove = true
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    isInScrollingProcess = false
                }

                MotionEvent.ACTION_UP -> {
                    // Reports the down Y and the release Y, then resets the gesture state.
                    getUiTranslationListener()?.onGestureEnd(
                        moveDownY = downY.toInt(),
                        moveUpY = motionEvent.rawY.toInt()
                    )
                    downY = 0f
                    lastY = Float.MIN_VALUE
                    isUpMove = false
                    isInScrollingProcess = false
                }
            }
            // Runs after every handled action, including DOWN and UP, so each MOVE is measured
            // from the previous event's Y.
            lastY = motionEvent.rawY
        }
        // Returning false lets the view still receive and scroll with every event.
        return false
    }
}
