/*
 * Extension functions on AppBarLayout that read and move its scroll offset through the
 * AppBarLayout.Behavior held in its CoordinatorLayout layout params. getBehavior is the shared
 * cast that the other functions rely on. scrollAnimated tweens the behavior's topAndBottomOffset
 * toward a target value and relays out the bar on every frame.
 */
package com.caltarex.speeddial.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * The cast throws when the bar is not laid out in a CoordinatorLayout or its behavior is not an
 * AppBarLayout.Behavior.
 */
fun AppBarLayout.getBehavior(): AppBarLayout.Behavior =
    (this.layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior

fun AppBarLayout.setBehavior(behavior: AppBarLayout.Behavior) {
    (this.layoutParams as CoordinatorLayout.LayoutParams).behavior = behavior
}

fun AppBarLayout.getCurrentOffset(): Int {
    return try {
        getBehavior().topAndBottomOffset
    } catch (exception: Exception) {
        exception.printStackTrace()
        // Any failure of the cast is reported as offset 0.
        0
    }
}

fun AppBarLayout.scrollAnimated(to: Int, duration: Long = 400, endAction: (() -> Unit)? = null) {
    val currentOffset = getBehavior()
    val animator = ValueAnimator.ofInt().apply {
        interpolator = DecelerateInterpolator()
        setIntValues(currentOffset.topAndBottomOffset, to)
        setDuration(duration)
        addUpdateListener { animation ->
            currentOffset.topAndBottomOffset = animation.animatedValue as Int
            // Without this, the new offset would not be applied to the bar's position until the
            // next layout pass.
            requestLayout()
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // Android also calls onAnimationEnd after a cancel, so endAction runs then too. The
            // listeners are cleared only after endAction has run.
            override fun onAnimationEnd(animation: Animator?) {
                endAction?.invoke()
                animation?.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }
    animator.start()
}
