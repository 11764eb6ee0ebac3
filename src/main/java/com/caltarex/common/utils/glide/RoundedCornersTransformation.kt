package com.caltarex.common.utils.glide

import android.content.Context
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.caltarex.extensions.density

/**
 * One Glide transformation with rounded corners, made on first use and shared by every tile.
 */
object RoundedCornersTransformation {
    private var instance: RoundedCorners? = null

    fun initializeOrGet(context: Context): RoundedCorners {
        return instance ?: RoundedCorners(context.density(8)).also { instance = it }
    }
}
