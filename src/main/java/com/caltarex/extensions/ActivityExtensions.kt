/*
 * Activity helpers that hide the soft keyboard and read the status bar height.
 */
package com.caltarex.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Activity.closeSoftKeyboard() {
    // Returns quietly when the content view is missing, since its window token is needed.
    val decorView = findViewById<View>(android.R.id.content) ?: return
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(decorView.windowToken, 0)
}

fun Activity.compatStatusBarHeight(): Int {
    // getIdentifier returns 0 for an unknown resource, so the height falls back to 0.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}
