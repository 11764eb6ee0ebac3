/*
 * Reports a click on a MoPub ad, given the ad provider's name.
 */
package com.mopub

interface MoPubAdClickLogger {
    fun onMoPubAdClicked(adProvider: String)
}
