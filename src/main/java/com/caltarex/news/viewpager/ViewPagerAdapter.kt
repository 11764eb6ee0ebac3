/*
 * A pager adapter with one page per category, each a NewsRecyclerView whose view model is given
 * that category's id. Pages are built lazily in getOrCreatePage and cached by position in
 * pageViews. destroyItem only detaches a view, so the cache keeps every page ever built, and a
 * page shown again is the same object with its earlier state. Because the cache is keyed by
 * position, replacing categories leaves pages built for the old list at their old positions.
 */
package com.caltarex.news.viewpager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.caltarex.extensions.isRtl
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.news.data.NewsCategory
import com.caltarex.news.di.NewsPageViewModelFactory
import com.caltarex.news.list.NewsRecyclerView
import com.caltarex.news.list.NewsRecyclerViewDependencies
import com.caltarex.news.viewmodel.NewsPageViewModel
import com.crashlytics.android.Crashlytics

class ViewPagerAdapter(
    val context: Context,
    var categories: List<NewsCategory>,
    val viewModelFactory: NewsPageViewModelFactory,
    val dependencies: NewsRecyclerViewDependencies
) : NewsViewPagerAdapter() {

    val pageViews = mutableMapOf<Int, NewsRecyclerView>()

    override fun getPageTitle(position: Int): CharSequence? {
        // The pager already reverses positions for right-to-left layouts, so the index is used as is
        val category = categories[position]
        return category.title
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getOrCreatePage(position)
        // The cached view is detached from any earlier parent first, since addView refuses a view
        // that already has one.
        view.removeFromSuperview()
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun onFeedCountryChanged() {
        // If one page throws, the remaining pages in the map are skipped.
        try {
            pageViews.forEach { it.value.onFeedCountryChanged() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun refreshIfNeeded() {
        try {
            pageViews.forEach { it.value.refreshIfNeeded() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun scrollAllPagesToStart() {
        try {
            pageViews.forEach { it.value.scrollToPosition(0) }
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (ignored: Exception) {
            }
            e.printStackTrace()
        }
    }

    /**
     * Iterates over a copy of the cached values; the pages stay in pageViews afterwards.
     */
    fun destroyAllPages() {
        try {
            pageViews.values.toList().forEach {
                it.destroyAllItems()
            }
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (ignored: Exception) {
            }
            e.printStackTrace()
        }
    }

    override fun getPageViewAt(position: Int): NewsRecyclerView {
        // Throws for a position whose page has not been built yet;
        // NewsViewPager.getCurrentNewsPage turns that into null.
        return pageViews[position]!!
    }

    fun getOrCreatePage(position: Int): NewsRecyclerView {
        return if (pageViews.containsKey(position)) {
            pageViews[position]!!
        } else {
            // Example: position 2 with three categories takes categories[2].id, while a position
            // past the list's end throws IndexOutOfBoundsException before anything is cached.
            val view = NewsRecyclerView(context, viewModelFactory.create(NewsPageViewModel::class.java).apply { categoryId = categories[position].id }, dependencies)
            pageViews[position] = view
            view
        }
    }

    override fun onConfigChanged() {
        // Exceptions here are not caught, unlike in the other broadcast methods.
        pageViews.forEach {
            it.value.onConfigChanged()
        }
    }
}
