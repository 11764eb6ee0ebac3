package com.caltarex.browser.lite.bromium.implementations

/**
 * Load state of a tab's page, set by the tab on load and by the content client on page events.
 */
enum class AlohaState {
    NOT_LOADED,
    STARTED,
    LOADED,
    FAILED
}
