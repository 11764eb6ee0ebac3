/*
 * Callbacks a bottom ad reports for load success, load failure and impression.
 */
package com.caltarex.baseads.bottomad

interface BottomAdListener {
    fun onAdLoaded()
    fun onAdLoadingError()
    fun onAdImpression()
}
