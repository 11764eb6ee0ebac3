/*
 * Forwards each MoPub ad click to two loggers, passing the same provider name to both.
 */
package com.mopub

import com.caltarex.baseads.api.AdClickedEventLogger
import com.caltarex.loggers.AppsflyerLogger

class MoPubAdClickLoggerImpl(
    private val adClickedEventLogger: AdClickedEventLogger,
    private val appsflyerLogger: AppsflyerLogger
) : MoPubAdClickLogger {

    /**
     * The AppsFlyer call runs first, then the event logger gets the provider paired with
     * "ad_network".
     */
    override fun onMoPubAdClicked(adProvider: String) {
        appsflyerLogger.adClicked(adProvider)
        adClickedEventLogger.sendAdClickedEvent("ad_network", adProvider)
    }
}
