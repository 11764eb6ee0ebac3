/*
 * Secondary menu button with the same hidden-until-needed indicator dot as the primary one, but
 * with smaller offsets. setupWith creates and adds the dot after storing the settings the dot
 * reads, and until then the lateinit indicatorView is unset, so setIndicatorState throws. NONE
 * hides the dot; any other state shows it and passes the state on to it.
 */
package com.caltarex.bottombarbase.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.caltarex.bottombarbase.CircleIndicatorState
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.extensions.gone
import com.caltarex.extensions.visible
import kotlin.math.roundToInt

class IndicatableSecondaryMenuButton(context: Context, attrs: AttributeSet) : SecondaryMenuButton(context, attrs) {

	private lateinit var indicatorView: IndicatorView

	private fun addIndicatorView() {
		// Density times 10, rounded: at density 3 this is 30 px.
		val pointSizePx = ((resources.displayMetrics.density) * 10).roundToInt()
		indicatorView = IndicatorView(context, privacySettings)
		val indicatorLayoutParams =
			FrameLayout.LayoutParams(pointSizePx, pointSizePx, Gravity.CENTER).apply {
				// CENTER gravity plus these margins moves the dot 1 unit down and 6 units right of
				// centre.
				topMargin = ((resources.displayMetrics.density) * 1).roundToInt()
				leftMargin = ((resources.displayMetrics.density) * 6).roundToInt()
			}
		addView(indicatorView, indicatorLayoutParams)
		indicatorView.gone()
	}

	override fun invalidate() {
		super.invalidate()
		indicatorView.invalidate()
	}

	fun setIndicatorState(state: CircleIndicatorState) {
		if (state == CircleIndicatorState.NONE) {
			indicatorView.gone()
		} else {
			indicatorView.visible()
			indicatorView.setIndicatorState(state)
		}
	}

	override fun setupWith(privacySettings: PrivacySettings, incognitoModeSettings: IncognitoModeSettings) {
		super.setupWith(privacySettings, incognitoModeSettings)
		addIndicatorView()
	}
}
