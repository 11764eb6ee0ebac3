/*
 * A plain view marked as a ViewPager decor view, so the pager lays it out as decoration instead of
 * treating it as a page.
 */
package com.caltarex.news.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

@ViewPager.DecorView
class ViewPagerSeparator(
    context: Context,
    attributeSet: AttributeSet
) : View(context, attributeSet)
