package com.caltarex.browser.lite.tabs

import com.caltarex.basetabsmanager.TabManagerModel

/**
 * Receives the clicks on the tab cards of a PagerTabsView.
 */
interface TabClickListener {
    fun onTabClicked(model: TabManagerModel)

    /**
     * Called for the close button and for a swiped card; adapterPosition is the card's row.
     */
    fun onTabRemoveClicked(model: TabManagerModel, adapterPosition: Int)
}
