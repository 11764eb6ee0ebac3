/*
 * Decodes byte arrays into bitmaps and stores bitmaps as files under subfolders of the app cache
 * directory. Each helper catches its failures and prints them, so callers get null or simply no
 * file instead of an exception.
 */
package com.caltarex.common.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.caltarex.extensions.canSaveFile
import java.io.File
import java.io.FileOutputStream

fun ByteArray?.convertToBitmap(): Bitmap? {
    var result: Bitmap? = null
    try {
        if (this != null) result = BitmapFactory.decodeByteArray(this, 0, this.size)
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
        // An out-of-memory decode requests a collection and leaves the result null.
        System.gc()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return result
}

fun Context.removeFileFromCache(folder: String, name: String) {
    File(File(cacheDir, folder), name).run {
        if (exists()) delete()
    }
}

fun Bitmap.replaceBitmapOnDisk(context: Context, folder: String, name: String, format: Bitmap.CompressFormat) {
    try {
        FileOutputStream(
                if (!isRecycled && context.canSaveFile(52_428_800)) {
                    val cacheDir = File(context.cacheDir, folder)

                    if (!cacheDir.exists()) cacheDir.mkdirs()

                    val bitmapFile = File(cacheDir, name)

                    if (bitmapFile.exists()) bitmapFile.delete()

                    bitmapFile.createNewFile()

                    bitmapFile
                } else return
        ).use {
            // Recycling is checked again right before compressing; lossless formats ignore the
            // quality value.
            if (!isRecycled) compress(format, 100, it)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
