/*
 * Extension functions on Activity for window chrome and user feedback: system UI visibility flags
 * for fullscreen and immersive states, window brightness from UI mode settings, status bar color,
 * physical screen diagonal, and dialogs, snackbars and toasts. The visibility helpers each assign
 * decorView.systemUiVisibility as a whole rather than adding bits, so whichever call runs last
 * decides the state. fixImmersiveMode builds on setFullscreen, and noInternetConnectionModal on
 * showModal. The helpers with a nullable receiver do nothing when called on null.
 */
package com.caltarex.common.extensions

import android.app.Activity
import android.graphics.Point
import android.os.Build
import android.widget.Toast
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.R
import com.caltarex.common.settings.uimode.UiMode
import com.caltarex.common.settings.uimode.UiModeSettings
import com.caltarex.common.utils.UI
import com.caltarex.extensions.toggleVisible
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.pow
import kotlin.math.sqrt

fun Activity.disableImmersiveMode() {
    // Assigns a single flag, which clears any immersive or layout flags set earlier.
    window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN
}

fun Activity.enableImmersiveMode() {
    window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            // IMMERSIVE_STICKY only takes effect together with HIDE_NAVIGATION; it lets bars
            // revealed by a swipe hide again on their own.
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

fun Activity.fixImmersiveMode(delayMillis: Long = 0) {
    // Runs on the UI dispatcher after the delay, in GlobalScope, so it is not tied to the
    // activity's lifetime.
    GlobalScope.launch(UI) {
        delay(delayMillis)

        // Applies the plain fullscreen state first and then the immersive one, so the flags left
        // in place are the immersive set from setFullscreen.
        setFullscreen(true, false)
        setFullscreen(true, true)
    }
}

/**
 * Returns the physical diagonal in inches: pixels divided by dpi on each axis, then Pythagoras.
 * Example: 1080x1920 at 440 dpi gives about 2.45 and 4.36 inches; squared, 6.03 + 19.04 = 25.07,
 * and the root is about 5.0.
 */
fun Activity.getDisplaySize(): Float {
    return try {
        val point = Point()
        windowManager.defaultDisplay.run {
            val metrics = resources.displayMetrics
            // getRealSize includes the system bar areas, so the result covers the whole panel.
            getRealSize(point)
            val x = (point.x / metrics.xdpi).pow(2)
            val y = (point.y / metrics.ydpi).pow(2)
            sqrt(x + y).toFloat()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Fallback value returned when any step throws.
        4.5f
    }
}

/**
 * Sets brightness from the current UI mode on the window attributes and shows the overlay only in
 * NIGHT mode.
 */
fun Activity.invalidateBrightness(overlayView: View? = null, uiModeSettings: UiModeSettings) {
    val layout = window.attributes
    val currentUiMode = uiModeSettings.getCurrentUiMode()
    layout.screenBrightness = currentUiMode.getBrightness()
    overlayView?.toggleVisible(uiModeSettings.getCurrentUiMode() == UiMode.NIGHT)
    // Assigning the attributes back is what makes the window apply the new brightness.
    window.attributes = layout
}

fun Activity.noInternetConnectionModal(onPositive: () -> Unit, onNegative: (() -> Unit)? = null) {
    val errorNoInternetConnectionTitle = R.string.error_no_internet_connection_title
    val errorNoInternetConnectionSubtitle = R.string.error_no_internet_connection_subtitle

    showModal(errorNoInternetConnectionTitle, errorNoInternetConnectionSubtitle, R.string.retry, R.string.button_cancel, onPositive, onNegative)
}

fun Activity.setFullscreen(enabled: Boolean, immersive: Boolean) {
    val decorView = window.decorView
    if (enabled) {
        // Immersive also sets LAYOUT_FULLSCREEN and FULLSCREEN to hide the status bar; the other
        // branch resets visibility flags and relies on FLAG_FULLSCREEN below.
        decorView.systemUiVisibility = when {
            immersive -> View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            else -> View.SYSTEM_UI_FLAG_VISIBLE
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    } else {
        // Disabling clears both the window flag and every visibility flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
}

fun Activity.setStatusBarColor(@ColorRes color: Int) {
    // Window.statusBarColor exists only from LOLLIPOP on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val window = window
        window.statusBarColor = ContextCompat.getColor(this, color)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Replaces all visibility flags with LAYOUT_STABLE alone, dropping any fullscreen or
            // light-status-bar flags set before.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }
}

fun Activity.showModal(
        @StringRes title: Int,
        @StringRes subtitle: Int,
        @StringRes positive: Int = R.string.retry,
        @StringRes negative: Int = R.string.button_cancel,
        onPositive: () -> Unit,
        onNegative: (() -> Unit)? = null) {
    // A finishing activity's window may already be going away, so no dialog is shown.
    if (isFinishing) {
        return
    }
    MaterialDialog.Builder(this)
            .title(title)
            .content(subtitle)
            .positiveText(positive)
            .negativeText(negative)
            .onPositive { _, _ ->
                onPositive.invoke()
            }
            .onNegative { _, _ ->
                onNegative?.invoke()
            }
            .show()
}

fun Activity?.snack(@StringRes stringResId: Int, @IdRes rootView: Int = android.R.id.content, duration: Int = Snackbar.LENGTH_LONG) {
    // The view with the rootView id must exist, since the lookup result is force-unwrapped.
    if (this != null) Snackbar.make(findViewById<View>(rootView)!!, stringResId, duration).show()
}

fun Activity?.toast(@StringRes stringResId: Int, duration: Int = Toast.LENGTH_LONG) {
    if (this != null) {
        // Any exception from making or showing the toast is printed and swallowed.
        try {
            Toast.makeText(this, stringResId, duration).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun Activity?.toast(string: String, duration: Int = Toast.LENGTH_LONG) {
    if (this != null) {
        try {
            Toast.makeText(this, string, duration).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
