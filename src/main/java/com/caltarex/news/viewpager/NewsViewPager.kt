/*
 * An RtlViewPager that forwards feed-level commands to its adapter, but only when that adapter is
 * a NewsViewPagerAdapter. With any other adapter, or none, the commands do nothing and the page
 * queries return null or false. Exceptions thrown while intercepting touches are swallowed and
 * treated as not intercepted.
 */
package com.caltarex.news.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.caltarex.news.list.NewsRecyclerView
import com.duolingo.open.rtlviewpager.RtlViewPager

class NewsViewPager(
    context: Context,
    attributeSet: AttributeSet
) : RtlViewPager(context, attributeSet) {

    fun onFeedCountryChanged() {
        getViewPagerAdapter()?.onFeedCountryChanged()
    }

    fun refreshIfNeeded() {
        getViewPagerAdapter()?.refreshIfNeeded()
    }

    fun scrollAllPagesToStart() {
        getViewPagerAdapter()?.scrollAllPagesToStart()
    }

    /**
     * getPageViewAt can throw, for example through ViewPagerAdapter's non-null assertion on a page
     * not yet built, so any exception becomes null.
     */
    fun getCurrentNewsPage(): NewsRecyclerView? = try {
        getViewPagerAdapter()?.getPageViewAt(currentItem)
    } catch (e: Exception) {
        null
    }

    fun isCurrentPageLoaded(): Boolean {
        return getCurrentNewsPage()?.isNewsLoaded ?: false
    }

    private fun getViewPagerAdapter() = adapter as? NewsViewPagerAdapter

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returning false after a caught exception leaves the touch with the child views.
        return false
    }
}
