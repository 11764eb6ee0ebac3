package com.caltarex.browser.lite.utils.picasso

import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.WorkerThread
import com.caltarex.basetabsmanager.TabsScreenshotManager
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.utils.BitmapUtils
import com.caltarex.common.fastLazy
import com.caltarex.common.extensions.convertToBitmap
import com.caltarex.common.extensions.replaceBitmapOnDisk
import com.caltarex.common.utils.getImagePool
import com.caltarex.common.utils.getUI
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.loggers.logFormatted
import com.ioc.Ioc
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TabsScreenshotManagerImplementation : TabsScreenshotManager {

    @Inject
    lateinit var contextProvider: LocalizedApplicationContextProvider
    val placeholder by fastLazy(PlaceholderDrawableProvider)
    val speedDialDrawable by fastLazy(SpeedDialDrawableProvider)
    private val httpErrorDrawable by fastLazy(HttpWarningPlaceholderProvider)
    private val picasso by fastLazy(PicassoProvider)
    // Running loads, keyed by the hex hash of the target image view
    private val workers = mutableMapOf<String, Job?>()
    init {
        // Runs on first access of the object, so contextProvider is set before any lazy provider
        // reads it.
        Ioc.inject(this)
    }

    override fun fetchAndSetTabScreenShotInImageView(
        imageView: ImageView,
        url: String?,
        key: String,
        isPrivate: Boolean
    ) {
        logFormatted("LOAD_IMAGE", "fetchAndSetTabScreenShotInImageView: %1: %2", url.orEmpty(), key)

        if (key.startsWith("speedDial://")) {
            imageView.setImageDrawable(speedDialDrawable)
            return
        }

        if (key.startsWith("aloha://httpwarning/originalUrl=")) {
            imageView.setImageDrawable(httpErrorDrawable)
            return
        }

        // Setting the placeholder first keeps a reused view from showing the previous tab's image
        // while the load runs.
        imageView.setImageDrawable(placeholder)
        val viewId = Integer.toHexString(imageView.hashCode())
        // The entry is keyed by view hash code, so each view object has at most one load in
        // flight.
        workers[viewId]?.cancel()
        workers[viewId] = null

        // Keys with any other scheme keep just the placeholder and start no job.
        if (!key.startsWith("tabs://")) {
            return
        }

        workers[viewId] = GlobalScope.launch(getImagePool()) {
            logFormatted("LOAD_IMAGE", "getScreenshotCoroutine: %1: %2", url.orEmpty(), key)
            val tabId = key.replace("tabs://", "")
            val fileName = "image_$tabId.jpg"
            var bitmap: Bitmap? = loadBitmap(fileName, this)
            if (bitmap != null) {
                BitmapUtils.putInCache(fileName, bitmap)
                showBitmap(key, imageView, bitmap!!)
                return@launch
            }

            // There is no cached copy, and without a URL there is nothing to download, so the view
            // keeps the placeholder.
            if (url.isNullOrEmpty())
                return@launch

            // A failed download yields null and ends the job without touching the view.
            bitmap = loadFromUrl(url) ?: return@launch
            saveBitmap(bitmap, fileName)
            showBitmap(key, imageView, bitmap)
        }
    }

    override fun clearFromCache(name: String) {
        BitmapUtils.clear(name)
    }

    @WorkerThread
    private fun loadFromUrl(url: String): Bitmap? {
        // Picasso's get() blocks, so this must run on the image pool. Every exception is swallowed
        // and turned into null.
        return try {
            logFormatted("LOAD_IMAGE", "load from url: %1", url)
            val bitmap = picasso.load(url).get()
            logFormatted("LOAD_IMAGE", "bitmap loaded: %1", url)
            bitmap
        } catch (e: Throwable) {
            null
        }
    }

    private fun saveBitmap(bitmap: Bitmap, fileName: String) {

        // A recycled bitmap can't be compressed, so it is neither written to disk nor cached.
        if (bitmap.isRecycled) return

        logFormatted("LOAD_IMAGE", "Saved on disk and in memory: %1", fileName)
        bitmap.replaceBitmapOnDisk(contextProvider.context(), "tabs_cache", fileName,
                Bitmap.CompressFormat.PNG)
        BitmapUtils.putInCache(fileName, bitmap)
    }

    /**
     * Returns null once the job is cancelled. The check runs both before and after the disk read,
     * so a cancelled load never decodes a bitmap.
     */
    private fun loadBitmap(fileName: String, coroutineScope: CoroutineScope): Bitmap? {
        if (!coroutineScope.isActive)
            return null
        logFormatted("LOAD_IMAGE", "get tab id from key: %1", fileName)
        logFormatted("LOAD_IMAGE", "get tab from in memory cache: %1", fileName)

        var bitmap = BitmapUtils.getFromCache(fileName)
        if (bitmap != null) {
            return bitmap
        }

        logFormatted("LOAD_IMAGE", "get bitmap from disk image: %1", fileName)

        val byteArray = BitmapUtils.getByteArrayFromCache(contextProvider.context(), "tabs_cache", fileName)

        if (!coroutineScope.isActive) {
            return null
        }

        // A missing file leaves bitmap null. A failed decode also returns null.
        if (byteArray != null) {
            bitmap = byteArray.convertToBitmap()
            bitmap ?: return null
        }
        return bitmap
    }

    /**
     * The bitmap is shown only if the view's tabs_image_key tag equals key. Callers therefore have
     * to tag the view with the current key before starting the load.
     */
    suspend fun showBitmap(key: String, view: ImageView, bitmap: Bitmap) {
        withContext(getUI()) {
            logFormatted("LOAD_IMAGE", "show bitmap for: %1", Integer.toHexString(view.hashCode()))
            val mDrawable: Drawable? = view.drawable
            // Any running animation on the current drawable is stopped before the tag check, even
            // when the result is then discarded.
            if (mDrawable is AnimationDrawable) {
                mDrawable.stop()
            }
            // The view may have been rebound to another tab meanwhile
            if (view.getTag(R.id.tabs_image_key) != key) return@withContext
            logFormatted("LOAD_IMAGE", "keys accepted: %1", Integer.toHexString(view.hashCode()))
            if (!bitmap.isRecycled) {
                view.setImageBitmap(bitmap)
            } else {
                logFormatted("LOAD_IMAGE", "bitmap is recycled: %1", Integer.toHexString(view.hashCode()))
            }
            // This line is reached only when the tag matches. It drops this view's finished job so
            // the map does not keep it.
            workers.remove(Integer.toHexString(view.hashCode()))?.cancel()
        }
    }

}
