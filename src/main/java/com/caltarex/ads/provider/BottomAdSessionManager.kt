package com.caltarex.ads.provider

import com.caltarex.common.config.PagesAdConfigProvider
import com.ioc.Dependency
import javax.inject.Singleton

@Dependency
@Singleton
class BottomAdSessionManager(
        configProvider: PagesAdConfigProvider
) {

    private var sessionCount = 0
    private var adShownCount = 0

    /**
     * Both values are read once at construction; later config changes have no effect.
     */
    private val sessionLimit = configProvider.pagesAdConfig().sessionlimit.toInt()
    private val interval = configProvider.pagesAdConfig().interval.toInt()

    /**
     * Determine if an ad should be shown, based on the session limit and the interval.
     *
     * @param sessionCount The number of ad requests so far
     */
    private fun shouldShowAd(sessionCount: Int, adShownCount: Int, sessionLimit: Int, interval: Int): Boolean {
        //If either sessionLimit or interval is 0, never show the ad.
        if (sessionLimit == 0 || interval == 0) return false

        //SessionLimit == -1 and Interval == -1 means show the ad always
        if (sessionLimit == -1 && interval == -1) return true

        //If there is no limit or fewer ads than sessionLimit were shown, check the interval.
        if (1 > sessionLimit || adShownCount < sessionLimit) {

            //If interval == 1, then show the ad on every request
            if (interval == 1) return true

            //Otherwise show the ad on every interval-th request.
            return (sessionCount - 1) % interval == 0
        }
        // Reached once adShownCount hits a positive sessionLimit: no more ads this session.
        return false
    }

    /**
     * Increments before checking, so the first request has sessionCount 1 and (1 - 1) % interval
     * == 0 shows an ad; with interval 3, requests 1, 4, 7 show.
     */
    fun onAdRequested(): Boolean {
        sessionCount++
        return shouldShowAd(sessionCount, adShownCount, sessionLimit, interval)
    }

    /**
     * Must be called by whoever actually shows the ad; otherwise sessionLimit is never reached.
     */
    fun onAdShown() {
        adShownCount++
    }
}
