/*
 * Callbacks from the bottom bar to its host: button clicks, two navigation queries, and expand and
 * collapse notices. BaseBottomBarView calls the expand and collapse callbacks only when its state
 * actually changes.
 */
package com.caltarex.bottombarbase

import com.caltarex.common.settings.uimode.UiMode

interface BottomBarMenuListener {

    fun canGoBackwardOrShowSpeedDial(): Boolean

    fun canGoForward(): Boolean

    fun onMenuClicked()

    fun onTabClickedClicked()

    fun onDownloadClickedClicked()

    fun onToggleBrightnessClicked(): UiMode

    fun onBackClicked()

    fun onForwardClicked()

    fun onHomeClicked()

    fun onMenuItemClicked()

    fun onAddToBookmarksClicked()

    fun onBottomBarExpanded()

    fun onBottomBarCollapsed()

    fun onBookmarksClicked()

    fun onHistoriesClicked()

    fun onShareClicked()

    fun onSettingsClicked()

    fun onExitClicked()
}
