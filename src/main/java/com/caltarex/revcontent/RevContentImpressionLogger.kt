/*
 * Callback that receives a native ad whose impression should be recorded.
 */
package com.caltarex.revcontent

import com.caltarex.revcontent.data.RevContentNativeAd

interface RevContentImpressionLogger {
    fun logAdImpression(revContentNativeAd: RevContentNativeAd)
}
