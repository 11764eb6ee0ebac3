/*
 * Loads a tab screenshot into an image view by key and evicts cached screenshots by name.
 */
package com.caltarex.basetabsmanager

import android.widget.ImageView

interface TabsScreenshotManager {
    fun fetchAndSetTabScreenShotInImageView(imageView: ImageView, url: String?, key: String, isPrivate: Boolean)

    fun clearFromCache(name: String)
}
