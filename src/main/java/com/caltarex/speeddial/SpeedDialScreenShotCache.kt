package com.caltarex.speeddial

import android.graphics.Bitmap

/**
 * Caches page screenshot bitmaps by URL; getFromCache returns null when nothing is stored.
 */
interface SpeedDialScreenShotCache {
    fun getFromCache(url: String): Bitmap?
    fun putInCache(url: String, bitmap: Bitmap)
    fun clear(url: String)
}
