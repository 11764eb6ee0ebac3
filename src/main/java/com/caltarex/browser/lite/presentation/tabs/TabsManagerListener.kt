package com.caltarex.browser.lite.presentation.tabs

import com.caltarex.basetabsmanager.TabManagerModel
import com.caltarex.browser.lite.bromium.implementations.AlohaTab

/**
 * Told by TabsManager of changes to its tab lists, on the UI thread.
 */
interface TabsManagerListener {
    fun onTabsRestored(normal: MutableList<TabManagerModel>, private: MutableList<TabManagerModel>)
    fun onTabChanged(tab: AlohaTab)
    fun onTabInserted(tab: AlohaTab)
    fun onTabRemoved(tab: AlohaTab, index: Int)
    fun onCurrentTabSwitched(tab: AlohaTab?)
}
