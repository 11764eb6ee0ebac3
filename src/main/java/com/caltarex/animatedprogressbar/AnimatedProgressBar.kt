/*
 * Draws a progress bar whose rises animate linearly: setProgress takes a value in max units,
 * scales it by multiplier and steps the parent's stored value through one reused ValueAnimator,
 * while a drop is applied at once.
 */
package com.caltarex.animatedprogressbar

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

class AnimatedProgressBar : CustomProgressBar {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    private var animator: ValueAnimator? = null
    var animationDuration: Long? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

    @Synchronized
    override fun setProgress(newProgress: Int) {
        // Decreases skip animation and apply at once; only increases animate.
        if (newProgress < currentProgress) {
            animator?.cancel()
            super.setProgress(newProgress * multiplier)
            return
        }

        // With the default multiplier 100, setProgress(40) from 10 animates the stored value from
        // 1000 to 4000.
        val target = newProgress * multiplier
        animator?.cancel()
        // animationDuration is read only when the animator is first built, so later changes do not
        // reach it.
        if (animator == null) {
            animator = ValueAnimator.ofInt(progress, target)
            animator?.interpolator = linearInterpolator
            animator?.addUpdateListener { animation -> super@AnimatedProgressBar.setProgress(animation.animatedValue as Int) }
            animationDuration?.let { animator?.duration = it }
        } else {
            animator?.setIntValues(progress, target)
        }

        animator?.start()
    }

    companion object {
        private val linearInterpolator = LinearInterpolator()
    }
}
