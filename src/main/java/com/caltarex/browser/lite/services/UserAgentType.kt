package com.caltarex.browser.lite.services

/**
 * The user agent a tab presents; stored in `tabs.userAgentType` by its ordinal (0 = ANDROID, the
 * column's default).
 */
enum class UserAgentType {
    ANDROID
}
