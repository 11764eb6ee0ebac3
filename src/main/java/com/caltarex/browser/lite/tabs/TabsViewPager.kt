/*
 * Turns the pager's scroll position into a 0-to-1 progress from the normal page to the private
 * page, and passes it to one TabsPageScrollListener along with toolbar and background colours
 * blended by that progress. The four end colours are read from resources once, when the pager is
 * built. Page selections are forwarded unchanged. Until setTabsPageScrollListener is called,
 * scroll events are dropped without computing anything.
 */
package com.caltarex.browser.lite.tabs

import android.animation.ArgbEvaluator
import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.caltarex.browser.lite.R

/**
 * Pager of the normal (0) and private (1) tabs pages. While it scrolls, the bar and background
 * colours are blended from the normal page's to the private page's.
 */
class TabsViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private val argbEvaluator = ArgbEvaluator()
    private val normalToolbarColor = ContextCompat.getColor(context, R.color.colorNormalTabsToolbar)
    private val privateToolbarColor = ContextCompat.getColor(context, R.color.colorPrivateTabsToolbar)
    private val normalBackgroundColor = ContextCompat.getColor(context, R.color.colorNormalTabsViewBackground)
    private val privateBackgroundColor = ContextCompat.getColor(context, R.color.colorPrivateTabsViewBackground)

    private var tabsPageScrollListener: TabsPageScrollListener? = null

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val listener = tabsPageScrollListener ?: return
                // Position plus offset gives the overall progress: on page 0 with offset 0.25 it
                // is 0.25, and on page 1 with offset 0 it is 1. The clamp holds any later page at
                // 1.
                val percentage = (position + positionOffset).coerceIn(0f, 1f)
                listener.onPageOffset(percentage)
                listener.onPageScrolled(
                    argbEvaluator.evaluate(percentage, normalToolbarColor, privateToolbarColor) as Int,
                    argbEvaluator.evaluate(percentage, normalBackgroundColor, privateBackgroundColor) as Int
                )
            }

            override fun onPageSelected(position: Int) {
                tabsPageScrollListener?.onPageSelected(position)
            }
        })
    }

    /**
     * The cast throws if the pager has no adapter, or an adapter of another type.
     */
    fun adapter(): TabsViewPagerAdapter = adapter as TabsViewPagerAdapter

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    fun setTabsPageScrollListener(listener: TabsPageScrollListener) {
        tabsPageScrollListener = listener
    }
}
