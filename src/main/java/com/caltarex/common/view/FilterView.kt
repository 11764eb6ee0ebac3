/*
 * Overlay view that paints a filter colour and then a translucent black dimming rectangle over its
 * whole area. presetColor and kelvinToColor derive colours from a strength value and a
 * temperature, and makeFilterColor picks between them. dimColor turns a percentage into
 * translucent black. Both colour fields invalidate the view when set, so setup, run from each
 * constructor, triggers the first draw with its initial values.
 */
package com.caltarex.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class FilterView : View {
    private var filterColor: Int = 0
    set(value) {
        field = value
        invalidate()
    }

    private var dimColor: Int = 0
    set(value) {
        field = value
        invalidate()
    }


    private val paint = Paint()


    /**
     * Interpolates linearly between the per-preset anchors; values are clamped to 0..95, and any
     * preset outside 1..6 uses the last array.
     */
    fun presetColor(value: Int, preset: Int): Int {
        // Layout: [0] green at 0, [1] red at 0, [2] green at 80, [3] red at 80,
        // [4] blue at 0, [5] red at 95, [6] alpha at 80 and above, [7] green at 95
        val pFrom = when(preset) {
            1 -> floatArrayOf(180f, 180f, 90f, 90f, 0f, 30f, 180f, 30f)
            2 -> floatArrayOf(120f, 180f, 60f, 90f, 60f, 30f, 180f, 30f)
            3 -> floatArrayOf(0f, 120f, 0f, 60f, 0f, 30f, 180f, 0f)
            4 -> floatArrayOf(50f, 50f, 0f, 0f, 0f, 0f, 200f, 0f)
            5 -> floatArrayOf(120f, 0f, 60f, 0f, 0f, 0f, 180f, 30f)
            6 -> floatArrayOf(90f, 180f, 45f, 90f, 0f, 30f, 180f, 30f)
            else -> floatArrayOf(180f, 200f, 10f, 10f, 60f, 0f, 180f, 0f)
        }

        var pCenter = value

        if (pCenter < 0) {
            pCenter = 0
        } else if (pCenter > 95) {
            pCenter = 95
        }

        val a: Int
        val r: Int
        val g: Int
        val b: Int

        // Above 80, alpha stays at pFrom[6] and blue at 0, while k1 runs from 0 at 80 to 1 at 95;
        // for example, preset 6 at 95 gives red 30 and green 30.
        if (pCenter > 80) {
            val k1: Double = (pCenter - 80).toDouble() / 15.0
            a = (0.0 * k1 + pFrom[6]).toInt()
            r = ((pFrom[5] - pFrom[3]) * k1 + pFrom[3]).toInt()
            g = (pFrom[2] + (pFrom[7] - pFrom[2]) * k1).toInt()
            b = (0.0 * k1 + 0.0).toInt()
        } else {
            // Example: preset 6 at value 40 gives k2 = 0.5, alpha 90, red 135, green 67 and blue
            // 0.
            val k2: Double = pCenter.toDouble() / 80.0
            a = ((pFrom[6] - 0f) * k2 + 0.0).toInt()
            r = ((pFrom[3] - pFrom[1]) * k2 + pFrom[1]).toInt()
            g = ((pFrom[2] - pFrom[0]) * k2 + pFrom[0]).toInt()
            b = ((0f - pFrom[4]) * k2 + pFrom[4]).toInt()
        }

        return Color.argb(a, r, g, b)
    }

    fun makeFilterColor(value: Int, temp: Int): Int {
        val color = kelvinToColor(temp)

        // Only 3200 K uses preset 6; any other temperature keeps the kelvin colour with alpha set
        // to value percent of 255, so value 30 gives alpha 76.
        if (temp == 3200) {
            return presetColor(value, 6)
        }

        return Color.argb((value * 255f / 100f).toInt(), Color.red(color), Color.green(color), Color.blue(color))
    }

    fun dimColor(value: Int): Int {
        var value = value
        if (value == -1) {
            value = 0
        }
        // Capping at 75 keeps the dim layer's alpha at 191 or less.
        if (value > 75) {
            value = 75
        } else if (value < 0) {
            value = 0
        }

        return Color.argb((value * 255f / 100f).toInt(), 0, 0, 0)
    }

    /**
     * The filter colour is blended over the canvas first, then the dim rectangle covers the full
     * view on top of it.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(filterColor)
        paint.color = dimColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    /**
     * Red stays 255 up to 3500 K and falls to 0 at 7000 K; green climbs from 0 at 1000 K to 255 at
     * 4500 K; blue climbs four times as fast from 3500 K and saturates near 4370 K. For example,
     * 3200 K gives 255, 160, 0.
     */
    fun kelvinToColor(kelvin: Int): Int {
        val r = if (kelvin <= 3500) 255 else Math.max(255 - Math.round((kelvin - 3500) / 3500f * 255f), 0)
        val g = Math.min(Math.round((kelvin - 1000) / 3500f * 255f), 255)
        val b = Math.min(Math.max(Math.round((kelvin - 3500) / 3500f * 255f), 0) * 4, 255)

        return Color.argb(255, r, g, b)
    }

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        setup()
    }

    fun setup() {
        // Initial state is the 3200 K preset path at strength 30, with no dimming.
        filterColor = makeFilterColor(30, 3200)
        dimColor = dimColor(0)
    }
}
