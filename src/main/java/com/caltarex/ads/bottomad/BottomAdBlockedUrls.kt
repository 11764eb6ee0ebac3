/*
 * Keeps an in-memory list of blocked news URLs and their slugs, so speed dial news URLs are
 * recognised by exact URL or by slug.
 */
package com.caltarex.ads.bottomad

object BottomAdBlockedUrls {
    /**
     * Blocked news URLs and the trailing slugs extracted from them, used to recognize speed dial news URLs.
     */
    private val blockedUrls = mutableListOf<String>()
    private val blockedUrlSlugs = mutableListOf<String>()
    var isNewsItemClicked = false

    /**
     * Takes the last path segment, drops the query, then keeps the last dash part:
     * "a/b/top-story-42?ref=x" gives "42".
     */
    private fun extractUrlSlug(url: String): String? {
        return url.split("/")
            .lastOrNull()
            ?.split("?")
            ?.firstOrNull()
            ?.split("-")
            ?.lastOrNull()
    }

    fun addBlockedUrl(url: String) {
        isNewsItemClicked = false
        blockedUrls.add(url)
        val extractedUrlSlug = extractUrlSlug(url)
        // Empty slugs are skipped, so the orEmpty fallback in isSpeedDialNewsUrl can never match
        // one.
        if (extractedUrlSlug?.isNotEmpty() ?: false) {
            blockedUrlSlugs.add(extractedUrlSlug!!)
        }
    }

    fun isSpeedDialNewsUrl(url: String): Boolean {
        return blockedUrls.contains(url) || blockedUrlSlugs.contains(extractUrlSlug(url).orEmpty())
    }
}
