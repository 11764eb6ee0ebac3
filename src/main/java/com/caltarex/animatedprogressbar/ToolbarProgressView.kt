package com.caltarex.animatedprogressbar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A nicer theme-kind linear progress bar.
 */
class ToolbarProgressView(context: Context, attrs: AttributeSet) : View(context, attrs), ValueAnimator.AnimatorUpdateListener, Runnable {
    /**
     * The time that the progress will remain visible, in milliseconds.
     */
    private val hideDelayMillis = DateUtils.SECOND_IN_MILLIS * 30L

    private val handler = Handler()

    /**
     * The height of the progress bar.
     */
    private val strokeWidth: Float = context.resources.displayMetrics.density * 3f

    private val innerPaint = Paint()
    private val outerPaint = Paint()
    private val animator = ValueAnimator()
    var currentProgress = 0f

    init {
        animator.interpolator = LinearInterpolator()
        animator.duration = 250 //ms
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        currentProgress = animation.animatedValue as Float
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The listener is attached only while in a window, so detached views get no animation
        // updates.
        animator.addUpdateListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        animator.removeUpdateListener(this)

        // Drops a pending hide so it cannot run after detach.
        handler.removeCallbacks(this)
    }

    override fun onDraw(canvas: Canvas) {
        var availableWidth = width.toFloat()
        // Progress of 0 or at least 1 draws nothing, so a finished bar disappears, and a finished
        // bar's pending hide is dropped.
        if (currentProgress >= 1 || currentProgress == 0f) {
            if (currentProgress >= 1) handler.removeCallbacks(this)
            currentProgress = 0f
            availableWidth = 0f
        }

        // Inner paint draws the full-width track; outer paint draws the filled part over it.
        canvas.drawRect(0f, 0f, availableWidth, strokeWidth, innerPaint)
        canvas.drawRect(0f, 0f, width * currentProgress, strokeWidth, outerPaint)
    }

    /**
     * Hides the progress bar immediately.
     */
    override fun run() {
        // Starting and ending at 1 makes the next frame hit the hidden branch in onDraw.
        currentProgress = 1f
        animator.cancel()
        animator.setFloatValues(currentProgress, 1f)
        animator.start()
    }

    /**
     * Sets the progress that should be displayed by this progress bar.
     */
    fun setProgress(progress: Float) {
        // Completion is shown without animation; the view then hides itself on the next draw
        // because progress is 1.
        if (progress >= 1f) {
            handler.removeCallbacks(this)
            handler.postDelayed(this, hideDelayMillis)
            currentProgress = 1f
            animator.cancel()
            invalidate()
        } else {
            // Each update restarts the 30-second timer, so the bar hides only after updates stop.
            handler.removeCallbacks(this)
            handler.postDelayed(this, hideDelayMillis)
            animator.cancel()
            // Animates from the currently drawn value, so repeated calls chain smoothly.
            animator.setFloatValues(currentProgress, progress)
            animator.start()
        }
    }

    /**
     * Sets the colors (@ColorInt)
     */
    fun setProgressColors(innerColor: Int, outerColor: Int) {
        innerPaint.color = innerColor
        outerPaint.color = outerColor
    }
}
