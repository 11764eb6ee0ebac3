/*
 * Fetches images for Picasso with a blocking OkHttp call. It maps Picasso's network-policy bits
 * onto OkHttp cache-control directives, over a 50 MB disk cache in the cache directory.
 */
package com.caltarex.browser.lite.utils.picasso

import android.content.Context
import android.net.Uri
import com.squareup.picasso.Downloader
import com.squareup.picasso.NetworkPolicy
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Picasso downloader over OkHttp 3+, with a disk cache in the app's cache directory; the network
 * policy picks whether the cache or the network may answer.
 */
class OkHttp3Downloader(context: Context) : Downloader {

    private val cache = Cache(File(context.cacheDir, "picasso-cache"), 50L * 1024 * 1024)
    private val client = OkHttpClient.Builder().cache(cache).build()

    override fun load(uri: Uri, networkPolicy: Int): Downloader.Response {
        val request = Request.Builder().url(uri.toString())
        // A policy of 0 sets no directive, so OkHttp's normal caching applies. Offline-only forces
        // the cache; otherwise noCache and noStore are added per flag.
        if (networkPolicy != 0) {
            request.cacheControl(
                if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                    CacheControl.FORCE_CACHE
                } else {
                    CacheControl.Builder().apply {
                        if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) noCache()
                        if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) noStore()
                    }.build()
                }
            )
        }
        // execute blocks the calling thread until the response headers arrive.
        val response = client.newCall(request.build()).execute()
        val body = response.body
        // A failed or bodiless response has its body closed before the throw, so nothing stays
        // open.
        if (!response.isSuccessful || body == null) {
            body?.close()
            throw IOException("${response.code} ${response.message}")
        }
        // A non-null cacheResponse marks the result as served from the disk cache; contentLength
        // is -1 when the length is unknown.
        return Downloader.Response(body.byteStream(), response.cacheResponse != null, body.contentLength())
    }

    override fun shutdown() {
        // Closing the cache ends its use by this client.
        cache.close()
    }
}
