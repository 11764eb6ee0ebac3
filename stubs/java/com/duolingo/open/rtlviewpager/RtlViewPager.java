// Stand-in for com.duolingo.open.rtlviewpager.RtlViewPager (rtl-viewpager library, not served): the base
// of the news pager, a ViewPager built from XML. The library's mirroring of page positions in right-to-left
// layouts is not reproduced: pages keep the adapter's order.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
