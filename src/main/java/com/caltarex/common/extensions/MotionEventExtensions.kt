/*
 * Reports whether a touch gesture has ended, by release or by cancellation.
 */
package com.caltarex.common.extensions

import android.view.MotionEvent

fun MotionEvent.isEndAction(): Boolean {
    return action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP
}
