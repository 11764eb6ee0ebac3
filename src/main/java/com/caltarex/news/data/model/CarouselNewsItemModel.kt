/*
 * Groups several News into one carousel feed item whose view type is the CAROUSEL_NEWS_ITEM
 * ordinal, and bases equality on the whole list.
 */
package com.caltarex.news.data.model

import com.caltarex.common.SpeedDialModelType
import com.caltarex.news.data.News

class CarouselNewsItemModel(val news: List<News>) : NewsItemModel() {

    init {
        // Every wrapped News is retagged CAROUSEL, which overwrites any block type set earlier by
        // another model for the same object.
        news.forEach { newsItem ->
            newsItem.blockType = News.BlockType.CAROUSEL
        }
    }

    override val type: Int
        get() = SpeedDialModelType.CAROUSEL_NEWS_ITEM.ordinal

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CarouselNewsItemModel

        return news == other.news
    }

    /**
     * The list hash follows the element order and element hashes, so it matches the list-based
     * equals above.
     */
    override fun hashCode(): Int {
        return news.hashCode()
    }
}
