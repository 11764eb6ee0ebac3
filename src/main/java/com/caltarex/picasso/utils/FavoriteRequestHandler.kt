/*
 * Loads site icons for Picasso requests with the alohaRemoteImage scheme, checking a PNG disk
 * cache before going to the network. load strips the scheme and fetches API URLs directly.
 * Otherwise it asks a favicon service for an icon URL, and if that service answers with an error
 * it tries IconFinder candidates. Each successful download goes through fetchBitmap, which decodes
 * the bytes and writes them to the cache under the request's stableKey, so a later load with the
 * same key is read from disk.
 */
package com.caltarex.picasso.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.internal.closeQuietly

class FavoriteRequestHandler(val context: Context) : RequestHandler() {

    /**
     * Both timeouts are 2 seconds, but load can make several blocking calls one after another, so
     * a single request may take several times that long.
     */
    private var httpClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .followRedirects(true)
        .readTimeout(2, TimeUnit.SECONDS)
        .build()

    override fun canHandleRequest(data: Request?): Boolean {
        val clause1 = data?.uri?.scheme == "alohaRemoteImage"
        return clause1
    }

    private fun saveBitmap(bmp: Bitmap, key: String) {
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cache")

        if (!dir.isDirectory) {
            dir.mkdirs()
        }

        // The name is the stableKey plus .png, which is the same path loadCachedBitmap reads. PNG
        // is lossless, so the quality value of 100 has no effect.
        val imgFile = File(dir, "$key.png")

        var out: FileOutputStream? = null
        try {
            if(!imgFile.exists()) {
                imgFile.createNewFile()
            }
            out = FileOutputStream(imgFile)
            bmp.compress(
                Bitmap.CompressFormat.PNG,
                100,
                out
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            out?.closeQuietly()
        }
    }

    private fun loadCachedBitmap(request: Request): Bitmap? {
        val dir = File(
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "cache"
        )

        if (dir.exists()) {
            val cachedFile = File(dir, "${request.stableKey}.png")
            return if (cachedFile.exists()) {
                BitmapFactory.decodeFile(cachedFile.absolutePath)
            } else {
                null
            }
        }
        return null
    }

    override fun load(request: Request?, networkPolicy: Int): Result? {

        if(request == null) return null

        val cachedBitmap = loadCachedBitmap(request)

        if(cachedBitmap != null) {
            // A cache hit is still reported as LoadedFrom.NETWORK.
            return Result(cachedBitmap, Picasso.LoadedFrom.NETWORK)
        }

        val host = request.uri.toString().replace("alohaRemoteImage:","")

        if(host.startsWith("https://api.browser.example")) {
            val localResult = fetchBitmap(host, request.stableKey)
            if(localResult != null) {
                return localResult
            }
        }

        val urlHost = (try { Uri.parse(host).host } catch (t: Throwable) { null }) ?: host

        val finalHost = urlHost.replace("www.","")

        if(finalHost.isEmpty()) {
            return null
        }

        val url = "https://icons.example/v1/favicon?url=$finalHost"

        val _request = okhttp3.Request.Builder()
            .url(url)
            .get()
                .build()

        val response = httpClient.newCall(_request).execute()
        return response.use {
            if(response.isSuccessful) {
                response.body?.use { responseBody ->

                    // The response body holds the icon URL
                    val bitmap = responseBody.string()
                    fetchBitmap(bitmap, request.stableKey)
                }
            } else {
                val hostURL = Uri.parse(host)
                // Candidates are tried in order, and the first one that downloads and decodes is
                // returned; the result is null if none succeeds.
                IconFinder.find(hostURL, httpClient).firstNotNullOfOrNull {
                    fetchBitmap(it, request.stableKey)
                }
            }
        }
    }

    private fun fetchBitmap(url: String?, cacheKey: String): RequestHandler.Result? {
        if(url == null) return null
        val request = okhttp3.Request.Builder()
            .url(url)
            .get()
            .build()

        val response = httpClient.newCall(request).execute()

        return response.use {
            if(response.isSuccessful) {
                response.body?.use { faviconResponse ->
                    // Generate Bitmap
                    faviconResponse.byteStream()?.let { inputStream ->
                        val faviconBitmap = BitmapFactory.decodeStream(inputStream) ?: return@let null
                        saveBitmap(faviconBitmap, cacheKey)
                        RequestHandler.Result(faviconBitmap, Picasso.LoadedFrom.NETWORK)
                    }
                }
            } else {
                null
            }
        }
    }
}
