/*
 * Consumes every touch event by returning true, so none reaches the views underneath.
 */
package com.caltarex.vpn.settings.ui

import android.view.MotionEvent
import android.view.View

object TouchBlocker : View.OnTouchListener {
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        return true
    }
}
