/*
 * Builds Android text layouts from a source, a paint and a pixel width: a BoringLayout for
 * single-line text, StaticLayouts with optional end or middle ellipsizing, and an alignment chosen
 * from a string's first character. Each builder uses a spacing multiplier of 1, no extra spacing
 * and no font padding.
 */
package com.caltarex.extensions

import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import kotlin.math.ceil

fun boringFileExtension(
    source: CharSequence,
    paint: TextPaint,
    width: Int
): BoringLayout {
    // isBoring returns null for text that needs a full layout, so the metrics then come from the
    // paint's font metrics and the measured width rounded up, e.g. 12.3px becomes 13.
    val metrics = BoringLayout.isBoring(source, paint) ?: BoringLayout.Metrics().apply {
        paint.getFontMetricsInt(this)
        this.width = ceil(paint.measureText(source, 0, source.length)).toInt()
    }
    return BoringLayout.make(
        source,
        paint,
        width,
        Layout.Alignment.ALIGN_NORMAL,
        1f,
        0f,
        metrics,
        false
    )
}

fun boringText(
    source: CharSequence,
    paint: TextPaint,
    width: Int,
    truncate: TextUtils.TruncateAt = TextUtils.TruncateAt.END,
    alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
    isTruncate: Boolean = true
): Layout {

    // Ellipsizing before layout shortens overflowing text, at the END by default, so that it fits
    // within one line of the given width.
    val sourceText = if (isTruncate) TextUtils.ellipsize(
        source,
        paint,
        width.toFloat(),
        truncate
    ) else source

    return StaticLayout(
        sourceText,
        paint,
        width,
        alignment,
        1f,
        0f,
        false
    )
}

fun boringWithoutTruncateText(
    source: CharSequence,
    paint: TextPaint,
    width: Int,
    alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
): Layout {

    return StaticLayout(
        source,
        paint,
        width,
        alignment,
        1f,
        0f,
        false
    )
}

fun createStaticLayout(
    source: CharSequence,
    paint: TextPaint,
    outerWidth: Int
): StaticLayout {
    val ellipsizedHeader = TextUtils.ellipsize(
        source,
        paint,
        outerWidth.toFloat(),
        TextUtils.TruncateAt.MIDDLE
    )

    return StaticLayout(
        ellipsizedHeader,
        0,
        ellipsizedHeader.length,
        paint,
        outerWidth,
        Layout.Alignment.ALIGN_NORMAL,
        1f,
        0f,
        false
    )
}

fun String.getLayoutAlignment(): Layout.Alignment {
    if (this.isBlank()) {
        return Layout.Alignment.ALIGN_NORMAL
    }

    // Only the first character decides: a right-to-left class there yields ALIGN_NORMAL, while any
    // other class, including a digit or a leading space, yields ALIGN_OPPOSITE.
    val directionality = Character.getDirectionality(this[0])
    return if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
        directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ||
        directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE ||
        directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
    ) {
        Layout.Alignment.ALIGN_NORMAL
    } else {
        Layout.Alignment.ALIGN_OPPOSITE
    }
}
