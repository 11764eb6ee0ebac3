/*
 * Produces a new ARGB bitmap of the same size as the source, in which only a rounded rectangle
 * inset by margin on every side is painted and the rest stays transparent. key() gives Picasso a
 * cache key that changes with the radius, the margin and the corner type.
 */
package com.caltarex.speeddial.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Picasso transformation that draws the bitmap with rounded corners, inset by margin.
 */
class RoundedCornersTransformation(private val radius: Int, private val margin: Int, private val cornerType: CornerType) : Transformation {

    enum class CornerType {
        ALL
    }

    override fun transform(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // For a 100x80 source with margin 4, the rectangle runs from (4,4) to (96,76); the clamped
        // shader draws source pixels at their own coordinates, so the edges are cut off rather
        // than scaled.
        val right = (width - margin).toFloat()
        val bottom = (height - margin).toFloat()
        Canvas(bitmap).drawRoundRect(RectF(margin.toFloat(), margin.toFloat(), right, bottom), radius.toFloat(), radius.toFloat(), paint)
        // Picasso expects the source to be recycled when a transformation returns a different
        // bitmap.
        source.recycle()
        return bitmap
    }

    override fun key(): String = "RoundedTransformation(radius=$radius, margin=$margin, cornerType=${cornerType.name})"
}
