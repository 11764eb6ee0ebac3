/*
 * Draws a pulse circle in the state's colour at its centre, over a larger backing circle that is
 * white, or the private colour in incognito mode. Only DOWNLOADS_ACTIVE animates: each onDraw
 * steps the pulse alpha and posts another redraw after 10 ms, so the loop runs until another state
 * clears animating.
 */
package com.caltarex.bottombarbase.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import com.caltarex.bottombarbase.CircleIndicatorState
import com.caltarex.bottombarbase.R
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.extensions.colorByIdentifier
import kotlin.math.roundToInt

class IndicatorView(context: Context, private val privacySettings: PrivacySettings) : View(context) {

	private val pulseRadius = ((resources.displayMetrics.density) * 3).roundToInt()
	private val dotRadius = ((resources.displayMetrics.density) * 5).roundToInt()

	private val pulsePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = context.colorByIdentifier("colorPrimary")
		style = Paint.Style.FILL
	}

	private val whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = Color.WHITE
		style = Paint.Style.FILL
	}

	private val privatePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		color = ContextCompat.getColor(context, R.color.colorBottomBarPrivate)
		style = Paint.Style.FILL
	}

	private var indicatorState: CircleIndicatorState = CircleIndicatorState.NONE
	private var animating = false

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)
		canvas.run {
			// While animating, the centre dot's alpha pulses between MIN_ALPHA and MAX_ALPHA
			if (animating) {
				// Starting from full 255, the alpha falls by 5 for 26 frames to 125, then climbs
				// back, and it turns around at each bound.
				if (pulsePaint.alpha >= MAX_ALPHA) {
					isFadingOut = true
				} else if (pulsePaint.alpha <= MIN_ALPHA) {
					isFadingOut = false
				}
				pulsePaint.alpha =
					if (isFadingOut) pulsePaint.alpha - ALPHA_STEP else pulsePaint.alpha + ALPHA_STEP
				// Clamping matters after setColor, which also resets the alpha to the new colour's
				// own value, possibly off the 5-step grid.
				if (pulsePaint.alpha > MAX_ALPHA) pulsePaint.alpha = MAX_ALPHA
				if (pulsePaint.alpha < MIN_ALPHA) pulsePaint.alpha = MIN_ALPHA
				postInvalidateDelayed(INVALIDATE_DELAY)
			} else {
				pulsePaint.alpha = MAX_ALPHA
			}

			// Centred at width minus dotRadius; in the 10-unit square the indicatable buttons give
			// this view, for example 30 px with dotRadius 15, that is (15, 15), the same centre as
			// the pulse circle.
			drawCircle(
				((width - dotRadius).toFloat()),
				((height - dotRadius).toFloat()),
				dotRadius.toFloat(),
				if (privacySettings.isIncognito()) privatePaint else whitePaint
			)
			drawCircle(
				((width / 2).toFloat()),
				((height / 2).toFloat()),
				pulseRadius.toFloat(),
				pulsePaint
			)
		}
	}

	private fun startAnimation() {
		if (!animating) {
			animating = true
			isFadingOut = true
		}
	}

	private fun stopAnimation() {
		if (animating) {
			animating = false
			isFadingOut = true
		}
	}

	private var isFadingOut = true

	fun setIndicatorState(state: CircleIndicatorState) {
		// A repeated state keeps a running pulse going instead of restarting it, but the view
		// still redraws.
		if (state != indicatorState) {
			indicatorState = state
			pulsePaint.color = state.color
			if (state == CircleIndicatorState.DOWNLOADS_ACTIVE) {
				startAnimation()
			} else {
				stopAnimation()
			}
		}
		invalidate()
	}

	companion object {
		const val MAX_ALPHA = 255
		const val MIN_ALPHA = 125
		const val ALPHA_STEP = 5
		const val INVALIDATE_DELAY = 10L
	}
}
