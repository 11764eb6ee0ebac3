/*
 * Callback that receives the native ad the user clicked.
 */
package com.caltarex.revcontent

import com.caltarex.revcontent.data.RevContentNativeAd

interface RevContentClickListener {
    fun onRevContentAdClicked(revContentNativeAd: RevContentNativeAd)
}
