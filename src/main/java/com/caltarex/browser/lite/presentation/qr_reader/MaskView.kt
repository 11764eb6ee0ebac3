/*
 * Draws its mask drawable over the whole view except a rectangular hole, the framing rect, set
 * from outside.
 */
package com.caltarex.browser.lite.presentation.qr_reader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.widget.ImageView
import com.caltarex.browser.lite.R

class MaskView(context: Context, attributeSet: AttributeSet) :
  ImageView(context, attributeSet) {
  /**
   * An empty rect clips nothing out, so the full mask shows until a rect is set.
   */
  private var framingRect = Rect(0, 0, 0, 0)

  init {
    setImageResource(R.drawable.mask_view_background)
  }

  // Draw the mask everywhere except inside the framing rect
  override fun onDraw(canvas: Canvas) {
    // clipOutRect on API 26+ and the DIFFERENCE clip on older versions both exclude the rect. The
    // clip must come before super.onDraw so the image is drawn only around the hole.
    if (Build.VERSION.SDK_INT >= 26) {
      canvas.clipOutRect(framingRect)
    } else {
      @Suppress("DEPRECATION")
      canvas.clipRect(framingRect, Region.Op.DIFFERENCE)
    }
    super.onDraw(canvas)
  }

  fun getFramingRect(): Rect = framingRect

  fun setFramingRect(framingRect: Rect) {
    // Stores the rect but does not redraw, so callers must call invalidate afterwards.
    this.framingRect = framingRect
  }
}
