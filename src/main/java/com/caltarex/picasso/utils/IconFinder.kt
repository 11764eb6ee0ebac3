/*
 * Fetches a page's HTML with OkHttp and extracts icon links from its head. find reads lines
 * through isContainsTouchIcon, which records each <link> tag's rel and href in the shared map.
 * findInRels then makes those hrefs absolute via normalize, and collectIcons lists them in
 * patterns order. The map is filled and cleared within one find call.
 */
package com.caltarex.picasso.utils

import android.net.Uri
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.util.regex.Pattern

object IconFinder {

    val USER_AGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_0_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12A366 Safari/600.1.4"

    /**
     * Matches </head> only when the character before it is not a quote, so a line that starts with
     * </head> does not match.
     */
    internal var endHeadFinder = Pattern.compile("[^'|^\"]</head>")
    /**
     * This order sets the order of returned URLs; rel values not listed are stored but never
     * returned.
     */
    var patterns = listOf("apple-touch-icon", "apple-touch-icon-precomposed", "shortcut icon", "icon")
    /**
     * Shared mutable state in a singleton: find holds the object's lock while it uses it, so
     * concurrent calls run one after another.
     */
    internal var map: MutableMap<String, String> = HashMap<String, String>()

    fun collectIcons(): List<String> {
        val urlList = ArrayList<String>()
        for (key in patterns) {
            val value = map[key]
            if (value != null) {
                urlList.add(value)
            }
        }
        return urlList
    }

    @Synchronized
    fun find(uri: Uri, downloader: OkHttpClient): Collection<String> {
        try {
            val requestBuilder = Request.Builder()
                    .addHeader("User-Agent", USER_AGENT)
            //this is a hack to avoid looking at the stupid mobile versions of the site
            val req = requestBuilder.url(uri.toString().replace("//m.", "//")).build()
            val response = downloader.newCall(req).execute()
            if (!response.isSuccessful) {
                response.close()
                return emptyList()
            }
            val body = response.body
            val stream = body?.byteStream()
            if (stream != null) {
                stream.bufferedReader().use { reader ->
                    val htmlHeadEndFinder = endHeadFinder.matcher("")
                    // Reading stops at end of stream, at a line that yields an apple-touch-icon
                    // entry, or after the line closing the head.
                    do {
                        var line = reader.readLine()
                        line ?: break
                        line = line.trim()
                        htmlHeadEndFinder.reset(line)
                        if (isContainsTouchIcon(line)) {
                            break
                        }
                    } while (!htmlHeadEndFinder.find())
                }
            }
            findInRels(uri.toString())
            if (map["icon"] == null) {
                map["icon"] = uri.scheme + "://" + uri.host + "/favicon.ico"
            }
            // The list is built before finally clears the map, so it keeps its entries; after a
            // caught exception the later return sees an already cleared map and gives an empty
            // list.
            return collectIcons()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        } finally {
            map.clear()
        }
        return collectIcons()
    }

    /**
     * Replaces each stored pattern href in place with its absolute form; a malformed href throws
     * URISyntaxException, which find catches.
     */
    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun findInRels(baseUrl: String) {
        for (key in patterns) {
            val value = map[key]
            if (value != null) {
                val normalizedLink = normalize(baseUrl, value)
                map[key] = normalizedLink
            }
        }
    }

    /**
     * The character right after attribute is taken as the quote and the text up to its next
     * occurrence is returned: for <link rel="icon"> and "rel=" the result is icon; null if any
     * part is missing.
     */
    fun getAttribute(link: String, attribute: String): String? {
        val attrStart = link.indexOf(attribute)
        if (attrStart == -1) {
            return null
        }
        val valueStart = attrStart + attribute.length
        if (valueStart >= link.length) {
            return null
        }
        val nextQuote = link[valueStart]
        // scan forward to the closing quote matching the opening one
        val end = link.indexOf(nextQuote, valueStart + 1)
        if (end == -1) {
            return null
        }
        return link.substring(valueStart + 1, end)
    }

    /**
     * Each <link ...> tag is cut from '<' through the next '>' or line end. A later tag with the
     * same rel overwrites the earlier one. The result is true once any line so far stored
     * apple-touch-icon.
     */
    fun isContainsTouchIcon(line: String): Boolean {
        var index = 0
        while (true) {
            val linkStart = line.indexOf("<link", index)
            if (linkStart == -1) {
                //no link found
                break
            }
            index = linkStart + 1
            val length = line.length
            var current = '<'
            while (current != '>' && length > index) {
                current = line[index]
                index++
            }
            val link = line.substring(linkStart, index)
            val relValue = getAttribute(link, "rel=")
            if (relValue != null) {
                val hrefValue = getAttribute(link, "href=")
                if (hrefValue != null) {
                    map.put(relValue, hrefValue)
                }
            }
        }
        return map["apple-touch-icon"] != null
    }

    //need to add protocol
    @Throws(URISyntaxException::class)
    internal fun normalize(baseUrl: String, url: String): String {
        if (url.startsWith("http")) {
            return url
        }
        val baseUri = URI(baseUrl)
        if (url.startsWith("//")) {
            return baseUri.scheme + ":" + url
        }
        var hrefUrl = url
        if (url.startsWith("/")) {
            hrefUrl = url.substring(1, url.length)
        }
        return baseUri.resolve(URI(url)).toString()
    }
}
