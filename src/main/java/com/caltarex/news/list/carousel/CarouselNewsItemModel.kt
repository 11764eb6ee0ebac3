/*
 * Wraps one News for the carousel; type 0 must equal the viewType CarouselNewsViewRenderer is
 * registered with.
 */
package com.caltarex.news.list.carousel

import com.caltarex.news.data.News
import com.caltarex.rendererrecyclerview.ItemModel

class CarouselNewsItemModel(val news: News) : ItemModel {
    override val type = 0
}
