/*
 * Keeps decoded bitmaps in a size-bounded in-memory cache keyed by name, raw bytes in per-folder
 * files under the cache directory, and compressed bitmaps in the internal files folder. The memory
 * cache and the two disk helpers are independent of each other, so a value put in one is not found
 * through the others.
 */
package com.caltarex.browser.lite.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import com.caltarex.browser.lite.Application
import com.caltarex.browser.lite.utils.fs.internalFilesPath
import java.io.File

/**
 * Bitmaps kept in memory by name, and image files in the app's cache and files directories.
 */
object BitmapUtils {

    /**
     * The limit is in kilobytes, to match sizeOf, and is an eighth of the heap limit: 256 MB of
     * max memory gives 32768 KB. Past that, the least recently used bitmaps are dropped.
     */
    private val memoryCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    fun putInCache(name: String, bitmap: Bitmap) {
        memoryCache.put(name, bitmap)
    }

    fun getFromCache(name: String): Bitmap? = memoryCache.get(name)

    fun clear(name: String) {
        memoryCache.remove(name)
    }

    fun getByteArrayFromCache(context: Context, folder: String, name: String): ByteArray? {
        val file = File(File(context.cacheDir, folder), name)
        // A missing file gives null rather than an exception.
        return if (file.exists()) file.readBytes() else null
    }

    fun putByteArrayInCache(context: Context, folder: String, name: String, bytes: ByteArray) {
        val dir = File(context.cacheDir, folder)
        // The folder is created on the first write into it.
        if (!dir.exists()) dir.mkdirs()
        File(dir, name).writeBytes(bytes)
    }

    /** Saved in the internal files folder, where BaseFsUtils.getInternalFilePath finds it. */
    fun putOnDisk(assetFileName: String, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
        // use closes the stream even when compress throws.
        Application.context.internalFilesPath(assetFileName).outputStream().use {
            bitmap.compress(format, quality, it)
        }
    }

    fun getResizedBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)
}
