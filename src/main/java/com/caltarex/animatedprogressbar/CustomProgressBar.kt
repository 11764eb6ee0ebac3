/*
 * Draws a rounded horizontal bar: a background rectangle filling the canvas and a foreground
 * rectangle whose width is the stored progress over max times multiplier, anchored to the right
 * edge in right-to-left layouts. Progress is kept in scaled units so subclasses can step through
 * finer values than max, and currentProgress divides back to max units.
 */
package com.caltarex.animatedprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

open class CustomProgressBar : View {
    private var progressValue = 0
    val progress: Int
        get() = progressValue
    var multiplier = DEFAULT_MULTIPLIER
    var max = 100
    private val maximumValue: Int
        get() = max * multiplier
    var cornerRadius = 30f

    private val backgroundPaint = Paint()
    private val foregroundPaint = Paint()

    private val backgroundRect = RectF()
    private val progressRect = RectF()

    private var colorBackground = Color.parseColor("#f0f0f0")
    private var colorForeground = Color.parseColor("#50e3c2")

    private var isRtl = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        //Background
        backgroundPaint.color = colorBackground
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.isAntiAlias = true
        backgroundRect.set(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint)

        //Foreground
        foregroundPaint.color = colorForeground
        foregroundPaint.style = Paint.Style.FILL
        foregroundPaint.isAntiAlias = true
        // Width per scaled unit times progress: a 500 px canvas, max 100, multiplier 100 and
        // progress 2500 give right = 0.05 * 2500 = 125.
        val right = backgroundRect.width() / maximumValue * progress
        if (isRtl) {
            progressRect.set(canvas.width - right, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        } else {
            progressRect.set(0f, 0f, right, canvas.height.toFloat())
        }
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, foregroundPaint)
    }

    fun setColorBackground(backgroundColor: Int) {
        colorBackground = backgroundColor
    }

    fun setColorForeground(accentColor: Int) {
        colorForeground = accentColor
    }

    /**
     * Stores the value as given, already in scaled units, and redraws, so callers holding max-unit
     * values must multiply first.
     */
    open fun setProgress(newProgress: Int) {
        progressValue = newProgress
        invalidate()
        requestLayout()
    }

    /**
     * Integer division truncates: progress 2599 with multiplier 100 reports 25.
     */
    val currentProgress: Int
        get() = progress / multiplier

    companion object {
        const val DEFAULT_MULTIPLIER = 100
    }
}
