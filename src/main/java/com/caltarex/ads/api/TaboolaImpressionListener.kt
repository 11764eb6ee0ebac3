/*
 * Forwards a user impression to onUserImpression at most once per instance.
 */
package com.caltarex.ads.api

abstract class TaboolaImpressionListener {
    private var impressionDelivered = false

    abstract fun onUserImpression()

    fun deliverImpression() {
        if (impressionDelivered) {
            return
        }

        // The flag is set before the callback, so a nested call from onUserImpression returns
        // early.
        impressionDelivered = true
        onUserImpression()
    }
}
