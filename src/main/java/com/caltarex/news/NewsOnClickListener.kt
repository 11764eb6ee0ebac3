/*
 * Declares callbacks for a short click and a long click on a news item.
 */
package com.caltarex.news

import com.caltarex.news.data.News

interface NewsOnClickListener {
    fun onNewsItemClicked(newsItem: News)

    fun onNewsItemLongClicked(newsItem: News)
}
