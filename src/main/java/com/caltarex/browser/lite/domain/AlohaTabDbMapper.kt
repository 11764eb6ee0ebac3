package com.caltarex.browser.lite.domain

import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.data.tabs.TabEntity
import com.caltarex.common.utils.UI
import kotlinx.coroutines.withContext

/**
 * Maps a tab to its row of the tabs table. The tab is read on the UI thread, where its WebView
 * lives; a suspended tab, or one still waiting for its pending URL, also keeps its title and URL as
 * the suspended ones.
 */
class AlohaTabDbMapper {

    suspend fun toDb(tab: AlohaTab): TabEntity = withContext(UI) {
        val title = tab.title()
        val url = tab.url()
        val isSnapshot = !tab.isInitialized || tab.pendingUrl != null
        TabEntity(
            id = tab.id.toLong(),
            title = title,
            url = url,
            isPopup = tab.isPopup,
            isPrivate = tab.isPrivate(),
            suspendedTitle = if (isSnapshot) title else null,
            suspendedUrl = if (isSnapshot) url else null,
            themeColor = tab.themeColor(),
            userAgentType = tab.userAgentType(),
            placementIndex = tab.placementIndex
        )
    }
}
