/*
 * Draws a rounded rectangle on a Canvas, using the native call where the platform has it and a
 * path of curves and lines otherwise.
 */
package com.caltarex.extensions

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build

fun Canvas.compatDrawRoundedRect(left: Float, top: Float, right: Float, bottom: Float, radius: Float, paint: Paint) {
    // The native drawRoundRect with separate coordinates is available from API 21, and it takes
    // radius for both x and y.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        drawRoundRect(left, top, right, bottom, radius, radius, paint)
    } else {
        drawRoundedRectPath(this, left, top, right, bottom, paint, radius)
    }
}

// Builds the rounded rectangle as a path, for API levels without drawRoundRect(left, top, right, bottom, ...)
fun drawRoundedRectPath(
    canvas: Canvas,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    paint: Paint,
    radius: Float
) {
    // These are the straight edge lengths left after removing two corner radii. For example, left
    // 0, top 0, right 100, bottom 50 and radius 10 give 80 and 30.
    val width: Float = right - left - 2 * radius
    val height: Float = bottom - top - 2 * radius
    val p = Path()
    // In that example the path starts at (100,10), curves to (90,0), runs to (10,0), curves to
    // (0,10), drops to (0,40), curves to (10,50), runs to (90,50), curves to (100,40) and rises to
    // (100,10).
    p.moveTo(right, top + radius)
    p.rQuadTo(0f, -radius, -radius, -radius)
    p.rLineTo(-width, 0f)
    p.rQuadTo(-radius, 0f, -radius, radius)
    p.rLineTo(0f, height)
    p.rQuadTo(0f, radius, radius, radius)
    p.rLineTo(width, 0f)
    p.rQuadTo(radius, 0f, radius, -radius)
    p.rLineTo(0f, -height)
    p.close()
    canvas.drawPath(p, paint)
}
