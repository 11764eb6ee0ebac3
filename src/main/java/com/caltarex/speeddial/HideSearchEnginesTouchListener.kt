/*
 * On each touch event, hides the speed dial's search engines and the overlay, then returns true to
 * consume the event.
 */
package com.caltarex.speeddial

import android.view.MotionEvent
import android.view.View
import com.caltarex.extensions.gone

class HideSearchEnginesTouchListener(
    private val overlayView: View,
    private val speedDialView: SpeedDialView,
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        speedDialView.hideSearchEngines()
        overlayView.gone()
        return true
    }
}
