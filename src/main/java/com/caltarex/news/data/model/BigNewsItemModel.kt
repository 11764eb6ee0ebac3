/*
 * Wraps a single News as a big-block feed item and reports the BIG_NEWS_ITEM ordinal as its view
 * type.
 */
package com.caltarex.news.data.model

import com.caltarex.common.SpeedDialModelType
import com.caltarex.news.data.News

class BigNewsItemModel(val news: News) : NewsItemModel() {
    init {
        // This mutates the shared News object, so if the same News is wrapped by another item
        // model later, that model's block type wins.
        news.blockType = News.BlockType.BIG
    }

    override val type: Int
        get() = SpeedDialModelType.BIG_NEWS_ITEM.ordinal

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BigNewsItemModel

        return news == other.news
    }

    /**
     * The hash adds the date after toInt to the plain title's hash, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        return news.date.toInt() + news.plainTitle.hashCode()
    }
}
