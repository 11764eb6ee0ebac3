package com.caltarex.browser.lite.data

/**
 * Kind of the long-pressed node, from WebView.HitTestResult's type.
 */
enum class HitTestDataType {
    UNKNOWN_TYPE,
    IMAGE_TYPE,
    SRC_LINK_TYPE,
    SRC_IMAGE_LINK_TYPE
}
