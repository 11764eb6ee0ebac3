package com.caltarex.browser.lite.presentation.deeplink

import android.content.Intent

/**
 * What a deep link (a VIEW intent or the install referrer's parameters) asks the app to open.
 */
data class DeepLinkResult(
    val intent: Intent?,
    val referrer: String?,
    val isFtue: Boolean,
    val redirectLink: String?,
    val videoUrl: String?,
    val actionKey: String?
)
