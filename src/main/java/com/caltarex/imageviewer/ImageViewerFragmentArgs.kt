/*
 * Holds the image viewer's navigation arguments and converts them to and from a Bundle. toBundle
 * stores each property under a key equal to its name, and fromBundle reads the same keys back, so
 * the key strings in both methods must stay identical. When reading, a missing sourceType falls
 * back to WEB. A missing or null value for any other argument throws IllegalArgumentException.
 */
package com.caltarex.imageviewer

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class ImageViewerFragmentArgs(
    val sourceType: SourceType = SourceType.WEB,
    val currentImageIndex: Int,
    val imagesQueue: Array<String>,
    val tempCacheDirectory: String,
    val privateDirectory: String
): NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // SourceType is a Kotlin enum, which implements Serializable but not Parcelable, so it
        // takes the putSerializable branch.
        if (Parcelable::class.java.isAssignableFrom(SourceType::class.java)) {
            result.putParcelable("sourceType", this.sourceType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SourceType::class.java)) {
            result.putSerializable("sourceType", this.sourceType)
        }
        result.putInt("currentImageIndex", this.currentImageIndex)
        result.putStringArray("imagesQueue", this.imagesQueue)
        result.putString("tempCacheDirectory", this.tempCacheDirectory)
        result.putString("privateDirectory", this.privateDirectory)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ImageViewerFragmentArgs {
            // The Bundle needs this module's class loader to unmarshal the stored SourceType
            // value.
            bundle.classLoader = ImageViewerFragmentArgs::class.java.classLoader
            val __sourceType : SourceType?
            if (bundle.containsKey("sourceType")) {
                if (Parcelable::class.java.isAssignableFrom(SourceType::class.java) ||
                    Serializable::class.java.isAssignableFrom(SourceType::class.java)) {
                    // get returns the deserialized enum constant, and the nullable cast lets the
                    // explicit null check below produce a clear error.
                    __sourceType = bundle.get("sourceType") as SourceType?
                    if (__sourceType == null) {
                        throw
                            IllegalArgumentException("""Argument "sourceType" is marked as non-null but was passed a null value.""")
                    }
                } else {
                    throw
                        UnsupportedOperationException(SourceType::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // An absent key falls back to the same WEB default as the constructor.
                __sourceType = SourceType.WEB
            }
            val __currentImageIndex : Int
            // The key is checked first because getInt returns 0 for a missing key, which would
            // silently turn an omitted index into the first image.
            if (bundle.containsKey("currentImageIndex")) {
                __currentImageIndex = bundle.getInt("currentImageIndex")
            } else {
                throw IllegalArgumentException("Required argument \"currentImageIndex\" is missing and does not have an android:defaultValue")
            }
            val __imagesQueue : Array<String>?
            if (bundle.containsKey("imagesQueue")) {
                __imagesQueue = bundle.getStringArray("imagesQueue")
                if (__imagesQueue == null) {
                    throw
                        IllegalArgumentException("""Argument "imagesQueue" is marked as non-null but was passed a null value.""")
                }
            } else {
                throw IllegalArgumentException("Required argument \"imagesQueue\" is missing and does not have an android:defaultValue")
            }
            val __tempCacheDirectory : String?
            if (bundle.containsKey("tempCacheDirectory")) {
                __tempCacheDirectory = bundle.getString("tempCacheDirectory")
                if (__tempCacheDirectory == null) {
                    throw
                        IllegalArgumentException("""Argument "tempCacheDirectory" is marked as non-null but was passed a null value.""")
                }
            } else {
                throw IllegalArgumentException("Required argument \"tempCacheDirectory\" is missing and does not have an android:defaultValue")
            }
            val __privateDirectory : String?
            if (bundle.containsKey("privateDirectory")) {
                __privateDirectory = bundle.getString("privateDirectory")
                if (__privateDirectory == null) {
                    throw
                        IllegalArgumentException("""Argument "privateDirectory" is marked as non-null but was passed a null value.""")
                }
            } else {
                throw IllegalArgumentException("Required argument \"privateDirectory\" is missing and does not have an android:defaultValue")
            }
            // Values are passed by position, so their order must match the constructor's parameter
            // order.
            return ImageViewerFragmentArgs(__sourceType, __currentImageIndex, __imagesQueue,
                    __tempCacheDirectory, __privateDirectory)
        }
    }
}
