/*
 * Contract for opening a Taboola ad from its URL.
 */
package com.caltarex.ads.api

interface TaboolaClickHandler {
    fun openTaboolaAd(adUrl: String)
}
