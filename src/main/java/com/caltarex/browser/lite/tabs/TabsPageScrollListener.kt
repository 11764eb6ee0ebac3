package com.caltarex.browser.lite.tabs

/**
 * Told by TabsViewPager how far the private page has scrolled in, which colours the bars and the
 * page background take at that point, and which page got selected.
 */
interface TabsPageScrollListener {
    /**
     * 0 while the normal page is shown, 1 while the private page is shown.
     */
    fun onPageOffset(percentage: Float)

    fun onPageScrolled(toolbarColor: Int, backgroundColor: Int)

    fun onPageSelected(pageIndex: Int)
}
