/*
 * Extends AppBarLayout scrolling with two extra rules. While expanded is set, offsets are pinned
 * at -headerHeight. A touch made during a fling suppresses nested scrolling until
 * onStopNestedScroll clears both flags. Touch down, move and up events are also forwarded to the
 * supplied callbacks.
 */
package com.caltarex.speeddial.coordinator

import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout

class HeaderViewBehavior(
    private val headerHeight: Int,
    private val onUpTouchEventListener: () -> Unit,
    private val onCoordinatorDownTouchEventListener: () -> Unit,
    private val onCoordinatorMoveTouchEventListener: () -> Unit
) : AppBarLayout.Behavior() {

    private var expanded: Boolean = false
    private var scrollSuppressed = false
    private var nestedFlingInProgress = false

    fun setExpanded(isExpanded: Boolean) {
        expanded = isExpanded
    }

    /**
     * While expanded is true, any offset above -headerHeight becomes -headerHeight. For example,
     * with headerHeight 300 an offset of -120 becomes -300, while -350 passes through unchanged.
     */
    override fun setTopAndBottomOffset(offset: Int): Boolean {
        return if (expanded && offset > -headerHeight) {
            super.setTopAndBottomOffset(-headerHeight)
        } else {
            super.setTopAndBottomOffset(offset)
        }
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        // A touch during a fling stops nested scrolling until it ends
        if (nestedFlingInProgress) {
            scrollSuppressed = true
        }
        // The down and move callbacks fire before the superclass decides whether to intercept.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            onCoordinatorDownTouchEventListener.invoke()
        }
        if (ev.action == MotionEvent.ACTION_MOVE) {
            onCoordinatorMoveTouchEventListener.invoke()
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // A TYPE_NON_TOUCH pre-scroll marks a fling, and onInterceptTouchEvent reads that flag.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nestedFlingInProgress = true
        }
        // Skipping super leaves consumed untouched, so the app bar takes none of dy.
        if (scrollSuppressed) {
            return
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        if (scrollSuppressed) {
            return
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, abl: AppBarLayout, target: View, type: Int) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type)
        // Both flags are reset only here, after the superclass has run.
        nestedFlingInProgress = false
        scrollSuppressed = false
    }

    /**
     * The up callback comes from onTouchEvent, whereas down and move come from the intercept path.
     */
    override fun onTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            onUpTouchEventListener.invoke()
        }
        return super.onTouchEvent(parent, child, ev)
    }
}
