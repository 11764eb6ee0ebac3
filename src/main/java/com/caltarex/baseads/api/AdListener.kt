/*
 * Callbacks for an ad's lifecycle: load failure, load success, impression and click.
 */
package com.caltarex.baseads.api

interface AdListener {
    fun onAdLoadingError()
    fun onAdLoaded()
    fun onAdImpression()
    fun onAdClicked()
}
