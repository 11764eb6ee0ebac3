/*
 * Glide bitmap transformation that first center-crops to the requested size and then rounds the
 * corners by a fixed radius. The companion caches a single instance. equals, hashCode and the disk
 * cache key all depend only on ID and radius, so Glide treats any two instances with the same
 * radius as the same transformation.
 */
package com.caltarex.common.utils.glide

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.caltarex.extensions.density
import java.security.MessageDigest

/**
 * Center-crops a bitmap to the target size and rounds its corners; one shared instance per process.
 */
class RoundedCornersCenterCropTransformation private constructor(private val radius: Int) : BitmapTransformation() {

    companion object {
        private const val ID = "com.caltarex.common.utils.glide.RoundedCornersCenterCropTransformation"
        private const val CORNER_RADIUS_DP = 4

        private var instance: RoundedCornersCenterCropTransformation? = null

        /**
         * The radius is computed once, from CORNER_RADIUS_DP through the first context's density
         * extension. Contexts passed on later calls are ignored.
         */
        fun initializeOrGet(context: Context): RoundedCornersCenterCropTransformation =
            instance ?: RoundedCornersCenterCropTransformation(context.density(CORNER_RADIUS_DP)).also { instance = it }
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Cropping first means the rounded corners fall on the edges of the final outWidth by
        // outHeight bitmap.
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Changing the ID text or the radius changes this key, so bitmaps cached on disk under the
        // old key are not reused.
        messageDigest.update((ID + radius).toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is RoundedCornersCenterCropTransformation && other.radius == radius

    override fun hashCode(): Int = ID.hashCode() + radius
}
