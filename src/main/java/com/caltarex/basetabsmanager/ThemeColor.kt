/*
 * Color helpers that pick tab theme and foreground colors: a theme color counts as valid unless it
 * is white, transparent or too light, and foreground colors depend on the theme color's contrast
 * ratio and on incognito mode. The contrast ratio uses relative luminance built from linearized
 * sRGB channels, while validity uses the simpler HSL lightness.
 */
package com.caltarex.basetabsmanager

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import kotlin.math.abs
import kotlin.math.pow

const val MAX_LUMINANCE_FOR_VALID_THEME_COLOR = 0.94f
const val THEMED_FOREGROUND_BLACK_FRACTION = 0.64f
const val CONTRAST_LIGHT_ITEM_THRESHOLD = 3.0f

/**
 * A contrast ratio of at least 3, or incognito mode, gives white; otherwise each channel moves 64%
 * toward black, so a channel of 200 becomes 72.
 */
fun @receiver:ColorInt Int.getThemedAssetColor(isIncognito: Boolean): Int {
    return if (this.hasSufficientContrast() || isIncognito) {
        Color.WHITE
    } else {
        this.blendColors(Color.BLACK, THEMED_FOREGROUND_BLACK_FRACTION)
    }
}

fun @receiver:ColorInt Int.getThemedSecondaryAssetColor(isIncognito: Boolean): Int {
    return if (this.hasSufficientContrast() || isIncognito) {
        Color.parseColor("#6a6a6a")
    } else {
        Color.parseColor("#a2a2a2")
    }
}

fun @receiver:ColorInt Int.isValidThemeColor(): Boolean {
    if (this == Color.WHITE) return false
    if (this == Color.TRANSPARENT) return false
    return this.lightness() <= MAX_LUMINANCE_FOR_VALID_THEME_COLOR
}

/**
 * Without a context, falls back to a grey of 0x4A per channel for private tabs and plain white for
 * normal tabs.
 */
fun defaultThemeColor(isPrivate: Boolean, context: Context?): Int {
    if (context != null) {
        val colorId =
            if (isPrivate) {
                R.color.colorPrivateTabsViewBackground
            } else {
                R.color.colorNormalTabsViewBackground
            }
        return ContextCompat.getColor(context, colorId)
    }
    val greyColor =
        if (isPrivate) {
            0x4A
        }
        else {
            0xFF
        }
    return Color.rgb(greyColor, greyColor, greyColor)
}

private fun @receiver:ColorInt Int.hasSufficientContrast(): Boolean {
    return contrastRatioWithBlack() >= CONTRAST_LIGHT_ITEM_THRESHOLD
}

private fun @receiver:ColorInt Int.lightness(): Float {
    val r = Color.red(this)
    val g = Color.green(this)
    val b = Color.blue(this)
    // The channel sum is halved with integer division before scaling, so a max of 200 and a min of
    // 51 give 125 / 255, about 0.49.
    return (((r.coerceAtLeast(g.coerceAtLeast(b)) + r.coerceAtMost(g.coerceAtMost(b))) / 2) / 255.0f)
}

private fun @receiver:ColorInt Int.contrastRatioWithBlack(): Float {
    val r = linearColorComponent(Color.red(this) / 255.0f)
    val g = linearColorComponent(Color.green(this) / 255.0f)
    val b = linearColorComponent(Color.blue(this) / 255.0f)

    val luminance = (0.2126f * r) + (0.7152f * g) + (0.0722f * b)

    // The ratio is 1.05 over luminance plus 0.05: white gives 21 and black gives 21 times that,
    // 1.05 / 0.05 = 21 for black and 1.05 / 1.05 = 1 for white, so reaching the threshold of 3
    // needs luminance of at most 0.3.
    return abs((0.05f + 1.0f) / (luminance + 0.05f))
}

private fun linearColorComponent(colorComponent: Float): Float {
    return if (colorComponent < 0.03928f) {
        colorComponent / 12.92f
    } else {
        ((colorComponent + 0.055f) / 1.055f).toDouble().pow(2.4).toFloat()
    }
}

// Moves each channel of this color towards color2 by the given ratio
private fun @receiver:ColorInt Int.blendColors(
    @ColorInt color2: Int,
    ratio: Float
): Int {
    val r = Color.red(this) + (Color.red(color2) - Color.red(this)) * ratio
    val g = Color.green(this) + (Color.green(color2) - Color.green(this)) * ratio
    val b = Color.blue(this) + (Color.blue(color2) - Color.blue(this)) * ratio
    return Color.rgb(r.toInt(), g.toInt(), b.toInt())
}
