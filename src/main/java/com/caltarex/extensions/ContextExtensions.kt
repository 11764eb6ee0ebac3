/*
 * Extension helpers that turn Android resource, system-service, display and storage queries into
 * one-line calls on Context, plus a few top-level functions. Most resource lookups go through
 * applicationContext. Several helpers build on each other: isPortrait reads configuration(),
 * navigationBarSize branches on isPortrait, and isVrSensorsAvailable is built from
 * hasSystemFeature. Helpers that touch the vibrator, clipboard, assets, storage or process restart
 * catch their failures and fall back to null, false, an empty string or doing nothing. Receiver
 * registration uses catchSilently to drop only IllegalArgumentException. getCurrentMemoryLog
 * formats its figures through humanReadableByteCount.
 */
package com.caltarex.extensions

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Process
import android.os.StatFs
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.caltarex.extensions.AlohaCompatOrientation.SCREEN_ORIENTATION_LANDSCAPE
import com.caltarex.extensions.AlohaCompatOrientation.SCREEN_ORIENTATION_PORTRAIT
import com.caltarex.extensions.AlohaCompatOrientation.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import com.caltarex.extensions.AlohaCompatOrientation.SCREEN_ORIENTATION_REVERSE_PORTRAIT

import java.io.BufferedReader
import java.io.IOException

import kotlin.math.ln
import kotlin.math.pow

/**
 * Resolves a colour by resource name in this app's package at runtime; getIdentifier yields 0 for
 * an unknown name, and getColor then throws Resources.NotFoundException.
 */
@ColorInt
fun Context.colorByIdentifier(name: String): Int = ContextCompat.getColor(this, resources.getIdentifier(name, "color", this.packageName))

fun Context.color(@ColorRes color: Int): Int = ContextCompat.getColor(this, color)

/**
 * The !! turns a null drawable from ContextCompat into a NullPointerException instead of returning
 * a nullable value.
 */
fun Context.drawable(@DrawableRes resource: Int): Drawable = ContextCompat.getDrawable(this, resource)!!

/**
 * Resolves through the application context's resources rather than this context's.
 */
fun Context.string(@StringRes value: Int) = applicationContext.resources.getString(value)

fun Context.dimen(@DimenRes dimen: Int) = applicationContext.resources.getDimensionPixelSize(dimen)

fun Context.orientation() = configuration().orientation

fun Context.displayWidth() = applicationContext.resources.displayMetrics.widthPixels

fun Context.displayHeight() = applicationContext.resources.displayMetrics.heightPixels

/**
 * Converts dp to whole pixels by rounding, e.g. 16 at density 2.75 gives 44.0, so 44.
 */
fun Context.density(value: Int) = Math.round(value * applicationContext.resources.displayMetrics.density)

/**
 * Rounds first, then converts, so the float always has no fractional part.
 */
fun Context.densityf(value: Int) = Math.round(value * applicationContext.resources.displayMetrics.density).toFloat()

/**
 * Returns pixel scale of sp value.
 */
fun Context.spf(value: Int) = value * resources.displayMetrics.scaledDensity

/**
 * Compares the application configuration's orientation, so a square or undefined orientation
 * counts as not portrait.
 */
val Context.isPortrait get() = orientation() == Configuration.ORIENTATION_PORTRAIT

fun Context.configuration(): Configuration = applicationContext.resources.configuration

/**
 * Turns a nullable context into a non-null one, failing fast with a described
 * NullPointerException.
 */
fun Context?.require(): Context = this ?: throw NullPointerException("Required context is null")

/**
 * Vibration is best-effort: any Throwable, such as a failed service cast, is swallowed and nothing
 * happens.
 */
fun Context.vibrate(mills: Long = 50) {
    try {
        val vibrator: Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // API 26 and above need a VibrationEffect; older releases only accept a plain duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(mills, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(mills)
        }
    } catch (error: Throwable) {
    }
}

/**
 * Returns the first clipboard item's text, or null when there is no clipboard service, no clip or
 * no text.
 */
fun Context.clipBoardText(): String? {
    try {
        val clipboard: ClipboardManager? = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.let {
            // Below API 23 the plain text accessor is used, and an empty string is mapped to null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return clipboard.text?.takeIf { text -> text.isNotEmpty() }?.toString()
            } else {
                val clipData = clipboard.primaryClip

                // Requires both a non-null primary clip and at least one item before reading item
                // 0.
                if (clipData != null && clipboard.hasPrimaryClip() && clipData.itemCount > 0) {
                    return clipData.getItemAt(0).text?.toString()
                }
            }
        }
        return null
    } catch (ignore: IllegalStateException) {
        return null
    }
}

/**
 * Maps the default display's rotation to an orientation, treating rotation 0 as portrait and 90 as
 * landscape; an unrecognised rotation falls back to portrait.
 */
fun Context.compatScreenOrientation(): AlohaCompatOrientation = when ((getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    .rotation) {
    Surface.ROTATION_0 -> SCREEN_ORIENTATION_PORTRAIT
    Surface.ROTATION_90 -> SCREEN_ORIENTATION_LANDSCAPE
    Surface.ROTATION_180 -> SCREEN_ORIENTATION_REVERSE_PORTRAIT
    Surface.ROTATION_270 -> SCREEN_ORIENTATION_REVERSE_LANDSCAPE
    else -> SCREEN_ORIENTATION_PORTRAIT
}

fun AlohaCompatOrientation.isLandscape() = this == SCREEN_ORIENTATION_LANDSCAPE
fun AlohaCompatOrientation.isReverseLandscape() = this == SCREEN_ORIENTATION_REVERSE_LANDSCAPE
fun AlohaCompatOrientation.isPortrait() = this == SCREEN_ORIENTATION_PORTRAIT
fun AlohaCompatOrientation.isReversePortrait() = this == SCREEN_ORIENTATION_REVERSE_PORTRAIT

/**
 * Describes the JVM heap of this process, not device memory, as "Total(..) : Free(..) : Used(..)",
 * where used is total minus free; any Exception yields an empty string.
 */
fun getCurrentMemoryLog(): String {
    return try {
        val runtime = Runtime.getRuntime()
        val free = runtime.freeMemory()
        val total = runtime.totalMemory()

        buildString {
            append("Total(")
            append(humanReadableByteCount(total))
            append(") : Free(")
            append(humanReadableByteCount(free))
            append(") : Used(")
            append(humanReadableByteCount(total - free))
            append(")")
        }
    } catch (exception: Exception) {
        ""
    }
}

/**
 * Formats with powers of 1024: for 1536 bytes, ln(1536)/ln(1024) is about 1.06, so exp is 1, the
 * prefix is 'K' and the text is "1.5 KB".
 */
fun humanReadableByteCount(bytes: Long): String {
    val unit = 1024

    // Any value below 1024, including a negative one, is printed as raw bytes.
    if (bytes < unit) return "$bytes B"

    val exp = (ln(bytes.toDouble()) / ln(unit.toDouble())).toInt()
    // The exponent picks the prefix, so exp 1 is K and exp 6 is E.
    val pre = "KMGTPE"[exp - 1]

    return String.format("%.1f %sB", bytes / unit.toDouble().pow(exp.toDouble()), pre)
}

/**
 * Reads the whole asset as text; use closes the reader even on failure, and an IOException gives
 * null after printing the stack trace.
 */
fun Context.readFromAssets(name: String): String? {
    return try {
        assets
            .open(name)
            .bufferedReader()
            .use(BufferedReader::readText)
    } catch (ex: IOException) {
        ex.printStackTrace()
        null
    }
}

/**
 * By default inflates with no parent and without attaching, so the caller adds the view itself.
 */
fun Context.inflate(@LayoutRes layout: Int, rootView: ViewGroup? = null, attachToRoot: Boolean = false): View =
    LayoutInflater.from(this).inflate(layout, rootView, attachToRoot)

val Context.isRtl: Boolean get() = configuration().layoutDirection == View.LAYOUT_DIRECTION_RTL
fun Context.hasSystemFeature(featureName: String): Boolean = packageManager.hasSystemFeature(featureName)
/**
 * Unregisters first so a receiver is not registered twice; unregistering one that was never
 * registered throws IllegalArgumentException, which is ignored here.
 */
fun Context.safelyRegisterReceiver(receiver: BroadcastReceiver?, filter: IntentFilter) {
    catchSilently<IllegalArgumentException> { unregisterReceiver(receiver) }
    catchSilently<IllegalArgumentException> { registerReceiver(receiver, filter) }
}

fun Context.safelyUnRegisterReceiver(receiver: BroadcastReceiver?) =
        catchSilently<IllegalArgumentException> { unregisterReceiver(receiver) }

/**
 * Restart application from anywhere (contains current context).
 */
fun Context.restartApplication(): Boolean {
    return try {
        with(packageManager ?: return false) {
            val launchIntent: Intent = getLaunchIntentForPackage(this@restartApplication.packageName) ?: return false
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val pendingIntent =
                    PendingIntent.getActivity(this@restartApplication, 223344, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            val alarmManager = this@restartApplication.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)

            // The alarm has to be set before this point, since killing the own process ends all
            // further work here.
            Process.killProcess(Process.myPid())
            true
        }
    } catch (error: Throwable) {
        error.printStackTrace()
        Log.e("RestartApp", "Was not able to restart application")
        false
    }
}

/**
 * Returns (width, height) of the system navigation bar in pixels, read from the platform's
 * orientation-specific dimen resources; a resource that does not exist gives 0 for that side.
 */
fun Context.navigationBarSize(): Pair<Int, Int> {
    val appContext = applicationContext

    val resourceId: Int =
            appContext.resources.getIdentifier(if (isPortrait) "navigation_bar_height" else "navigation_bar_height_landscape",
                "dimen",
                "android")
    val height: Int =
            if (resourceId > 0) {
                appContext.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }

    val horizontalResourceId: Int =
            appContext.resources.getIdentifier(if (isPortrait) "navigation_bar_width" else "navigation_bar_width_landscape",
                "dimen",
                "android")

    val horizontalNavigationHeight: Int =
            if (horizontalResourceId > 0) {
                appContext.resources.getDimensionPixelSize(horizontalResourceId)
            } else {
                0
            }

    // The width comes first in the pair, the height second.
    return horizontalNavigationHeight to height
}

/**
 * Needs both a gyroscope and an accelerometer.
 */
fun Context.isVrSensorsAvailable(): Boolean = hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
        && hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)

/**
 * Walks the ContextWrapper chain through baseContext until it finds an Activity. The Activity case
 * must come first, because an Activity is itself a ContextWrapper. Returns null if the chain ends
 * at a context that is not a wrapper.
 */
fun Context.getActivityFromContext(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.getActivityFromContext()
        else -> null
    }
}

/**
 * Measures free space on the file system holding cacheDir as available blocks times block size.
 * Any failure, such as a StatFs error, returns false.
 */
fun Context.canSaveFile(size: Int): Boolean {
    return try {
        val stats = StatFs(cacheDir.absolutePath)
        val availableSpace = (stats.availableBlocksLong * stats.blockSizeLong)
        // Keep 20 MB of free space in reserve
        size + 20971520 < availableSpace
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
