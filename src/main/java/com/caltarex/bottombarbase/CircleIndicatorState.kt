/*
 * Menu indicator states, each with an ARGB color. NONE holds 0, which is fully transparent, and
 * NEW_FEATURE reuses the all-completed color.
 */
package com.caltarex.bottombarbase

import android.graphics.Color

import androidx.annotation.ColorInt

enum class CircleIndicatorState(@ColorInt var color: Int) {
    NONE(0),
    DOWNLOADS_ALL_COMPLETED(Color.rgb(80, 227, 194)),
    DOWNLOADS_PAUSED(Color.rgb(0xff, 0x8b, 0x00)),
    DOWNLOADS_ERROR(Color.rgb(0xec, 0x51, 0x7b)),
    DOWNLOADS_ACTIVE(Color.parseColor("#449BFF")),
    NEW_FEATURE(Color.rgb(80, 227, 194))
}
