/*
 * Adapts the shared BitmapUtils memory cache to the speed dial screenshot cache interface, logging
 * reads and writes under the LOAD_IMAGE tag.
 */
package com.caltarex.browser.lite.utils.picasso

import android.graphics.Bitmap
import com.caltarex.browser.lite.utils.BitmapUtils
import com.caltarex.loggers.log
import com.caltarex.speeddial.SpeedDialScreenShotCache

class ImageCache : SpeedDialScreenShotCache {
    override fun getFromCache(name: String): Bitmap? {
        log("getFromCache: $name", "LOAD_IMAGE")
        return BitmapUtils.getFromCache(name)
    }

    override fun putInCache(name: String, bitmap: Bitmap) {
        log("putInCache: $name", "LOAD_IMAGE")
        BitmapUtils.putInCache(name, bitmap)
    }

    /**
     * Removes the entry stored under the same name that putInCache used.
     */
    override fun clear(name: String) {
        BitmapUtils.clear(name)
    }
}
