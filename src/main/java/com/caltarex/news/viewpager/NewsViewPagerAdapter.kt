/*
 * Declares the page lookup and feed-wide commands that NewsViewPager forwards to whichever adapter
 * it holds.
 */
package com.caltarex.news.viewpager

import androidx.viewpager.widget.PagerAdapter
import com.caltarex.news.list.NewsRecyclerView

abstract class NewsViewPagerAdapter : PagerAdapter() {
    abstract fun getPageViewAt(position: Int): NewsRecyclerView

    abstract fun onFeedCountryChanged()

    abstract fun refreshIfNeeded()

    abstract fun scrollAllPagesToStart()

    abstract fun onConfigChanged()
}
