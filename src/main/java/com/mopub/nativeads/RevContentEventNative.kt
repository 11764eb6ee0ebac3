/*
 * Acts as a MoPub custom event that fetches a RevContent ad and reports it to MoPub's listener. A
 * load fails at once when ads are disabled. Otherwise it computes the image size on the caller's
 * thread and fetches the ad on an IO coroutine, picking a config by build type and using a paging
 * offset kept in preferences. Back on the UI dispatcher it reports either a failure or a wrapped
 * RevContentMoPubNativeAd.
 */
package com.mopub.nativeads

import android.content.Context
import androidx.annotation.Keep
import com.caltarex.common.extensions.isFly
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UI
import com.caltarex.extensions.density
import com.caltarex.extensions.displayHeight
import com.caltarex.extensions.displayWidth
import com.caltarex.loggers.log
import com.caltarex.revcontent.data.RevContentConfig
import com.mopub.MoPubAdDependencies
import com.mopub.ads.RevContentMoPubNativeAd
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import kotlin.math.min

@Keep
class RevContentEventNative : CustomEventNative() {

    /**
     * Width is the smaller display side minus the margin from density(32), so the ad fits in
     * either orientation. For example, with a 1080 px short side and a margin of 96, the width is
     * 984 and the height is 984 * 13 / 25 = 511 after integer division.
     */
    private fun getAdImageSize(context: Context): Pair<Int, Int> {
        val displayWidth = context.applicationContext.displayWidth()
        val displayHeight = context.applicationContext.displayHeight()
        val adOuterMargin = context.density(32)
        val maxAdWidth = min(displayWidth, displayHeight) - adOuterMargin
        // Image height follows a 25:13 aspect ratio
        val maxAdHeight = (maxAdWidth * 13) / 25
        return Pair(maxAdWidth, maxAdHeight)
    }

    // Returns the current offset and advances it; the offset is reset once a day
    private fun getRevcontentOffset(preferences: AlohaBrowserPreferences): Int {
        // Locking on the class object makes the read, reset and increment atomic across all
        // instances in the process, so two concurrent loads never get the same offset.
        synchronized(RevContentEventNative::class.java) {
            // Once more than 24 hours have passed since the stored reset time, the counter
            // restarts from zero and the reset time moves to now.
            if (System.currentTimeMillis() - preferences.revcontentResetTime > TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)) {
                preferences.revcontentResetTime = System.currentTimeMillis()
                preferences.revcontentOffset = 0
            }
            // Returns the value from before the increment: the first call after a reset returns 0
            // and stores 1, and the next returns 1.
            return preferences.revcontentOffset.also { preferences.revcontentOffset++ }
        }
    }

    override fun loadNativeAd(
        context: Context,
        customEventNativeListener: CustomEventNativeListener,
        localExtras: Map<String, Any>,
        serverExtras: Map<String, String>
    ) {
        // No request is made in this case, and the listener is told UNSPECIFIED synchronously.
        if (MoPubAdDependencies.premiumInfoProvider.isAdsDisabled) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED)
            return
        }
        log("Load RevContent native ads from MoPub network")
        // Computed before the coroutine starts, so the display queries stay on the calling thread.
        val adImageSize = getAdImageSize(context)
        // GlobalScope is not tied to any lifecycle, so the load finishes and the listener is
        // called even if the requester has gone away.
        GlobalScope.launch(IO) {
            val revContentConfig = if (MoPubAdDependencies.buildConfigInfoProvider.isFly()) {
                RevContentConfig.FlyRevContentConfig
            } else {
                RevContentConfig.AlohaRevContentConfig
            }
            // The offset is taken here on the IO thread, so every request that gets this far
            // consumes one offset value, even when it returns no ad.
            val revcontentAd =
                MoPubAdDependencies.revContentService.loadAd(
                    getRevcontentOffset(MoPubAdDependencies.preferences),
                    adImageSize.first,
                    adImageSize.second,
                    revContentConfig
                )
            // Listener callbacks are switched to the UI dispatcher before MoPub is notified.
            withContext(UI) {
                // A null result from the service is reported as EMPTY_AD_RESPONSE rather than
                // UNSPECIFIED.
                if (revcontentAd == null) {
                    log("RevContent ad is null")
                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE)
                } else {
                    log("RevContent native ad created")
                    customEventNativeListener.onNativeAdLoaded(
                        RevContentMoPubNativeAd(
                            revcontentAd,
                            MoPubAdDependencies.revContentOnClickListenerImpl,
                            MoPubAdDependencies.revContentService,
                            MoPubAdDependencies.moPubAdClickLogger
                        )
                    )
                }
            }
        }
    }
}
