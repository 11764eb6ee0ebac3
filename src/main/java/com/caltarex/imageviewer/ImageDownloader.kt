/*
 * Callback through which the image viewer asks its host to download an image source.
 */
package com.caltarex.imageviewer

interface ImageDownloader {
    fun downloadImage(src: String)
}
