/*
 * Passes fragment lifecycle events to the current tab of the injected TabsManager. Below API 21
 * (Lollipop) the tab is fully paused in onPause. On every version onResume resumes the current
 * tab, or does nothing when there is none.
 */
package com.caltarex.browser.lite.presentation.browser

import android.os.Build
import android.os.Bundle
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.caltarex.browser.lite.presentation.tabs.TabsManager
import com.ioc.Ioc
import javax.inject.Inject

@Keep
class BrowserFragment : Fragment() {

    @Inject
    lateinit var tabsManager: TabsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ioc.inject(this)
    }

    override fun onPause() {
        super.onPause()
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            tabsManager.fullPauseCurrentTab();
        }
    }

    override fun onResume() {
        super.onResume()

        tabsManager.currentTab?.onResume();
    }
}
