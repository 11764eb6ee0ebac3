package com.caltarex.browser.lite.bromium.implementations

import android.view.View

/**
 * Snapshot of the tab as a FrozenTab, taken while its engine can still report its state.
 */
fun AlohaTab.freeze(): FrozenTab = FrozenTab(
    id,
    title(),
    url(),
    internal.webState(),
    isPrivate(),
    securityLevelForWebContents(),
    internal.themeColor(),
    userAgentType()
)

/**
 * Touch listener that takes no part in touches, so the WebView emits no scroll events.
 */
val emptyTouchEvents = View.OnTouchListener { _, _ -> false }
