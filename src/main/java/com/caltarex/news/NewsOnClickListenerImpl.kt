/*
 * Handles clicks on news items. A short click is throttled to one per two seconds, counted in
 * preferences and logged with its category and block type. It then sets a flag on
 * BottomAdBlockedUrls and passes its URL on. A long click adds the URL to BottomAdBlockedUrls and
 * passes the item on.
 */
package com.caltarex.news

import com.caltarex.ads.bottomad.BottomAdBlockedUrls
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.loggers.implmentation.SpeedDialLogger
import com.caltarex.news.data.News

class NewsOnClickListenerImpl(
    private val preferences: AlohaBrowserPreferences,
    private val speedDialLogger: SpeedDialLogger,
    private val itemClick: (String) -> Unit,
    private val itemLongClick: (News) -> Unit
) : NewsOnClickListener {
    private var lastClickTimeMillis = 0L
    private val clickDelayMillis = 2000L

    override fun onNewsItemClicked(newsItem: News) {
        val now = System.currentTimeMillis()

        // Ignore repeated clicks within the delay window
        if (now - lastClickTimeMillis < clickDelayMillis) return

        preferences.newsClicked += 1

        // This is set only after a click passes the check, so ignored clicks don't extend the
        // window. For example, clicks at 5000, 6500 and 7100 ms open the first and third.
        lastClickTimeMillis = now

        speedDialLogger.sendSpeedDialNewsClickedEvent(
            arrayOf("category", "blockType"),
            arrayOf(newsItem.categoryId, newsItem.blockType.blockName)
        )

        BottomAdBlockedUrls.isNewsItemClicked = true

        itemClick.invoke(newsItem.url)
    }

    override fun onNewsItemLongClicked(newsItem: News) {
        BottomAdBlockedUrls.addBlockedUrl(newsItem.url)

        itemLongClick.invoke(newsItem)
    }
}
