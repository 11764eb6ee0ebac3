/*
 * Wraps one News as a small-block feed item, tags it SMALL and exposes the SMALL_NEWS_ITEM ordinal
 * as its view type.
 */
package com.caltarex.news.data.model

import com.caltarex.common.SpeedDialModelType
import com.caltarex.news.data.News

class SmallNewsItemModel(val news: News) : NewsItemModel() {

    init {
        // Retagging mutates the shared News, so the last model that wraps a given News decides its
        // block type.
        news.blockType = News.BlockType.SMALL
    }

    override val type: Int
        get() = SpeedDialModelType.SMALL_NEWS_ITEM.ordinal

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SmallNewsItemModel

        return news == other.news
    }

    /**
     * The hash combines the date after toInt with the plain title's hash and simply wraps on Int
     * overflow.
     */
    override fun hashCode(): Int {
        return news.date.toInt() + news.plainTitle.hashCode()
    }
}
