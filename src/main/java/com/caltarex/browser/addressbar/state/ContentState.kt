package com.caltarex.browser.addressbar.state

/**
 * What the address bar shows: a web page or the speed dial, each collapsed or expanded for input.
 */
enum class ContentState(val isExpanded: Boolean, val isSpeedDialState: Boolean) {
    WEB_PAGE_COLLAPSED(false, false),
    WEB_PAGE_EXPANDED(true, false),
    SPEED_DIAL_COLLAPSED(false, true),
    SPEED_DIAL_EXPANDED(true, true)
}
