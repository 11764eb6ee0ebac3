/*
 * Supplies a pager with exactly one page: a NewsRecyclerView whose view model gets a fixed
 * category id. The page is built lazily and cached under key 0 in pageViews. instantiateItem and
 * getPageViewAt both go through getOrCreatePage, so the pager and outside callers share one
 * instance. The refresh, scroll and config methods walk the cache, so they do nothing until the
 * page has first been created.
 */
package com.caltarex.news.viewpager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.caltarex.news.di.NewsPageViewModelFactory
import com.caltarex.news.list.NewsRecyclerView
import com.caltarex.news.list.NewsRecyclerViewDependencies
import com.caltarex.news.viewmodel.NewsPageViewModel
import com.crashlytics.android.Crashlytics

class EmptyViewPagerAdapter(
    val context: Context,
    val viewModelFactory: NewsPageViewModelFactory,
    val dependencies: NewsRecyclerViewDependencies
) : NewsViewPagerAdapter() {

    val pageViews = mutableMapOf<Int, NewsRecyclerView>()

    /**
     * Ignores the pager's position and always uses key 0; the first call builds the page and every
     * later call returns the same instance.
     */
    fun getOrCreatePage(): NewsRecyclerView {
        val position = 0
        return if (pageViews.containsKey(position)) {
            pageViews[position]!!
        } else {
            val categoryId = "ALOHA_EMPTY_NEWS_PAGE"
            val view = NewsRecyclerView(
                context = context,
                newsPageViewModel = viewModelFactory.create(NewsPageViewModel::class.java).apply { this.categoryId = categoryId },
                dependencies = dependencies
            )
            pageViews[position] = view
            view
        }
    }

    override fun getPageTitle(position: Int) = ""

    override fun getCount() = 1

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun getPageViewAt(position: Int) = getOrCreatePage()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getOrCreatePage()
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun onFeedCountryChanged() {
        //do nothing
    }

    override fun refreshIfNeeded() {
        // An exception from the page is printed here and never reaches the caller.
        try {
            pageViews.forEach {
                it.value.refreshIfNeeded()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun scrollAllPagesToStart() {
        try {
            pageViews.forEach { it.value.scrollToPosition(0) }
        } catch (e: Exception) {
            // Reporting is wrapped separately so that a failure while logging still lets the stack
            // trace print.
            try {
                Crashlytics.logException(e)
            } catch (ignored: Exception) {
            }
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other broadcast methods, this one lets exceptions reach the caller.
     */
    override fun onConfigChanged() {
        pageViews.forEach {
            it.value.onConfigChanged()
        }
    }
}
