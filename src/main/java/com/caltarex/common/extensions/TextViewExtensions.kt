/*
 * Sets a single relative compound drawable at its intrinsic bounds, with the given gap to the
 * text. Every other side is cleared, so a start drawable and an end drawable can't both be kept
 * through these helpers.
 */
package com.caltarex.common.extensions

import android.graphics.drawable.Drawable
import android.widget.TextView

fun TextView.setDrawableStart(drawable: Drawable?, padding: Int) {
    compoundDrawablePadding = padding
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
}

fun TextView.setDrawableEnd(drawable: Drawable?, padding: Int) {
    compoundDrawablePadding = padding
    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
}
