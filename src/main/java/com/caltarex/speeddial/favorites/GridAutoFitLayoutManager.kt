/*
 * Grid layout manager that sets its span count from the screen width and a fixed column width, and
 * gives header positions a full row. The first onLayoutChildren after creation or reset divides
 * the usable width by mColumnWidth. It stores the result as spanCount and in the shared
 * recentSpanCount, then notifies the listener once. WeakSpanSizeLookup holds this manager weakly
 * and, on its first header lookup, computes cachedSpanCount by the same formula. reset clears both
 * caches.
 */
package com.caltarex.speeddial.favorites

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caltarex.common.weak
import com.caltarex.extensions.density
import com.caltarex.extensions.dimen
import com.caltarex.extensions.displayWidth
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.navigationBarSize
import com.caltarex.speeddial.R

import kotlin.math.max

class GridAutoFitLayoutManager(
    val context: Context,
    private val mColumnWidth: Int,
    private val headerDetectable: HeaderDetectable,
    private var listener: GridLayoutListener?
) : GridLayoutManager(context, 1) {

    init {
        spanSizeLookup = WeakSpanSizeLookup(this).apply {
            isSpanIndexCacheEnabled = true
        }
    }

    private var needsSpanCalculation = true

    /**
     * -1 means the lookup has not yet computed a header span.
     */
    private var cachedSpanCount = -1

    companion object {
        /**
         * Shared by all instances. It holds the last span count from onLayoutChildren, or -1
         * before any.
         */
        var recentSpanCount: Int = -1
    }

    fun destroy() {
        listener = null
    }

    /**
     * Returns a width in pixels, not a count. In portrait it is the display width minus
     * density(32). In landscape it is the display width minus the navigation bar size's second
     * value, density(24) and twice the landscape padding dimension.
     */
    fun calculateColumnCount(): Int {
        val viewportWidth: Int
        val widthWithoutPadding: Int
        if (context.isPortrait) {
            viewportWidth = context.displayWidth()
            widthWithoutPadding = viewportWidth - context.density(32)
        } else {
            viewportWidth =
                context.displayWidth() -
                    context.navigationBarSize().second -
                    context.density(24)
            widthWithoutPadding =
                viewportWidth - (context.dimen(R.dimen.speed_dial_landscape_lr_padding) * 2)
        }
        return widthWithoutPadding
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        val calculatedColumnCount = calculateColumnCount()
        val viewportHeight = height

        // Example, vertical with no padding: a width of 1000 and mColumnWidth 240 give 1000 / 240
        // = 4 spans. A width below 240 still gives 1 through max. Non-positive values skip this
        // block and keep the current span count.
        if (needsSpanCalculation && mColumnWidth > 0 && calculatedColumnCount > 0) {
            val viewportDimension =
                if (orientation == VERTICAL) {
                    calculatedColumnCount - paddingRight - paddingLeft
                } else {
                    viewportHeight - paddingTop - paddingBottom
                }
            val spanCount = max(1, viewportDimension / mColumnWidth)
            this.spanCount = spanCount
            recentSpanCount = spanCount
            if (listener != null) {
                listener?.onSpanCountCalculated()
            }
            // Later layouts keep this span count until reset is called.
            needsSpanCalculation = false
        }
        // Layout failures are only logged, not rethrown
        try {
            super.onLayoutChildren(recycler, state)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Holds the layout manager weakly
    class WeakSpanSizeLookup(layoutManager: GridAutoFitLayoutManager) : SpanSizeLookup() {
        /**
         * Once the manager has been collected, getSpanSize returns 0.
         */
        val weakLayoutManager: GridAutoFitLayoutManager? by weak(layoutManager)

        override fun getSpanSize(position: Int): Int {
            val layoutManager = this.weakLayoutManager
            if (layoutManager == null) {
                return 0
            }

            // A header spans cachedSpanCount columns and fills the row. Every other position takes
            // one column.
            return if (layoutManager.headerDetectable.isHeader(position)) {
                if (layoutManager.cachedSpanCount == -1) {
                    val calculatedColumnCount = layoutManager.calculateColumnCount()
                    val viewportHeight = layoutManager.height

                    val viewportDimension =
                        if (layoutManager.orientation == VERTICAL) {
                            calculatedColumnCount - layoutManager.paddingRight - layoutManager.paddingLeft
                        } else {
                            viewportHeight - layoutManager.paddingTop - layoutManager.paddingBottom
                        }
                    layoutManager.cachedSpanCount = max(1, viewportDimension / layoutManager.mColumnWidth)
                    layoutManager.spanCount = layoutManager.cachedSpanCount
                }
                layoutManager.cachedSpanCount
            } else {
                1
            }
        }
    }

    fun reset() {
        needsSpanCalculation = true
        cachedSpanCount = -1
    }
}
