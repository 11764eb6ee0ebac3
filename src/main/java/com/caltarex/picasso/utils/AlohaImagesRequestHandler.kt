/*
 * Serves Picasso requests whose URI scheme is alohaImage by decoding an app drawable whose name is
 * the URI host. load resolves the identifier with getResourceId and then calls loadBitmap. When
 * the request has a target size, loadBitmap first decodes only the bounds, lets setSampleSize pick
 * a downscale factor, and then decodes the pixels.
 */
package com.caltarex.picasso.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.FileNotFoundException

class AlohaImagesRequestHandler(context: Context) : RequestHandler() {

    private val resources = context.resources
    private val packageName = context.packageName

    /**
     * Two-pass decode: the first call only fills outWidth and outHeight because inJustDecodeBounds
     * is true, and setSampleSize clears that flag so the second call returns pixels. With null
     * options there is a single full-size decode.
     */
    private fun loadBitmap(resId: Int, request: Request): Bitmap {
        val options = createDecodeOptions(request)

        if (options != null && options.inJustDecodeBounds) {
            BitmapFactory.decodeResource(resources, resId, options)
            setSampleSize(
                request.targetWidth, request.targetHeight,
                options.outWidth, options.outHeight, options, request
            )
        }

        return BitmapFactory.decodeResource(resources, resId, options)
    }

    private fun getResourceId(request: Request): Int {
        // To resolve Resource ID, we are going to use request.uri.host as resource name.
        val result = resources.getIdentifier(request.uri.host, "drawable", packageName)
        if (result == 0)
            throw FileNotFoundException("Resource not found for: ${request.uri}")
        return result
    }

    override fun canHandleRequest(data: Request) = "alohaImage" == data.uri.scheme


    override fun load(request: Request, networkPolicy: Int): Result? {

        val resIdentifier = getResourceId(request)

        return Result(loadBitmap(resIdentifier, request), Picasso.LoadedFrom.DISK)
    }

    private fun createDecodeOptions(request: Request): BitmapFactory.Options? {
        val hasSize = request.hasSize()
        val hasConfig = request.config != null

        // Null means the request has neither a size nor a config, so the image is decoded at full
        // size with default settings.
        if (!hasSize && !hasConfig)
            return null

        return BitmapFactory.Options().apply {
            inJustDecodeBounds = hasSize
            if (hasConfig)
                inPreferredConfig = request.config
        }
    }

    private fun setSampleSize(
        reqWidth: Int, reqHeight: Int, outWidth: Int, outHeight: Int,
        options: BitmapFactory.Options, request: Request
    ) {
        // The factor is an integer floor ratio, not a power of two. For a 400x300 source and a
        // 100x100 target, heightRatio is 3 and widthRatio is 4; centerInside takes 4 so the whole
        // image fits, otherwise 3 is used. A zero target side is ignored, so a 100x0 target gives
        // 400/100 = 4.
        val sampleSize =
                // If either dimension is bigger than requested.
            if (outHeight > reqHeight || outWidth > reqWidth)
                if (reqHeight == 0)
                    Math.floor((outWidth.toFloat() / reqWidth).toDouble()).toInt()
                else if (reqWidth == 0)
                    Math.floor((outHeight.toFloat() / reqHeight).toDouble()).toInt()
                else {
                    // Check both dimensions to obtain the best size.
                    val heightRatio =
                        Math.floor((outHeight.toFloat() / reqHeight).toDouble()).toInt()
                    val widthRatio = Math.floor((outWidth.toFloat() / reqWidth).toDouble()).toInt()
                    if (request.centerInside) Math.max(heightRatio, widthRatio) else Math.min(
                        heightRatio,
                        widthRatio
                    )
                }
            else
            // If both dimensions are smaller than the requested ones we don't want to scale up.
                1

        options.inSampleSize = sampleSize
        // It's important as BitmapFactory will not decode ANY pixels if set to true.
        options.inJustDecodeBounds = false
    }
}
