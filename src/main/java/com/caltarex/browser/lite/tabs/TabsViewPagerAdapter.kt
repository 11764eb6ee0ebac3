/*
 * Serves a fixed array of prebuilt page views and uses each view as its own page key, so
 * isViewFromObject is a plain identity check.
 */
package com.caltarex.browser.lite.tabs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.caltarex.browser.lite.R

/**
 * Holds the tabs pages made by the fragment: the normal page first, the private page second.
 */
class TabsViewPagerAdapter(private val context: Context, private val pages: Array<View>) : PagerAdapter() {

    override fun getCount() = pages.size

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The same view object is added each time its page is made, so a page removed by
        // destroyItem comes back with its list and state intact.
        container.addView(pages[position])
        return pages[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Only index 1 gets the private title; every other index gets the normal one.
     */
    override fun getPageTitle(position: Int): CharSequence =
        context.getString(if (position == 1) R.string.tabs_page_private else R.string.tabs_page_normal)

    fun getPrivate() = current(1)

    fun current(index: Int) = pages[index] as PagerTabsView<*>
}
