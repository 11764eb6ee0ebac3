/*
 * Tests the bottom banner and the news feed's ad slot in the running main window, against a local
 * MoPub server whose request lines LocalMoPubRequests records. Requests are counted by the kind of
 * ad unit they name. The ad view model is driven directly through its singleton to replay events
 * the banner would report. The tests check four cases: without an ad the banner stays hidden and
 * empty; a loaded banner hides on a page from the fetched blocked list and shows elsewhere; five
 * impressions stop further requests; and the feed slot asks for an ad and stays without one.
 */
package com.caltarex.ads.bottomad

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.caltarex.browser.lite.MainWindowRule
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.presentation.main.MainActivity
import com.caltarex.news.data.model.advertise.MoPubNativeAdModel
import com.caltarex.news.viewpager.NewsViewPager
import com.mopub.network.LocalMoPubRequests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BottomAdFromMainWindowTest {

    @get:Rule
    val window = MainWindowRule()

    /** Ad requests that reached MoPub (the local server) for the given kind of ad unit. */
    private fun adRequests(unit: String) = LocalMoPubRequests.requests.count { it.startsWith("/m/ad ") && "_mopub_$unit\"" in it }

    /**
     * The container's first child is the banner holder. If there were no child, the cast of null
     * would throw.
     */
    private fun MainActivity.banner(): ViewGroup = findViewById<FrameLayout>(R.id.bottom_banner_container).getChildAt(0) as ViewGroup

    /** Opens the page in the current tab and lets the engine report it loaded. */
    private fun MainActivity.openPage(url: String) {
        this@BottomAdFromMainWindowTest.window.openPage(this, url)
        // A condition that is never true makes idleUntil keep idling for as long as it allows.
        this@BottomAdFromMainWindowTest.window.idleUntil { false }
    }

    @Test
    fun thePagesBottomAdIsAskedForAndWithoutAnAdTheBannerStaysHidden() {
        val activity = window.start()
        // Starting the window sends exactly one bottom-unit request.
        assertTrue(window.idleUntil { adRequests("bottom") == 1 })
        activity.openPage("https://news.test/story")

        // No ad was loaded, so the banner is gone and holds no views.
        assertEquals(View.GONE, activity.banner().visibility)
        assertEquals(0, activity.banner().childCount)
    }

    @Test
    fun aLoadedBannerStaysHiddenOnAPageOfTheFetchedBlockedListAndShowsElsewhere() {
        val activity = window.start()
        window.idleUntil { adRequests("bottom") == 1 }
        BottomAdViewModelSingleton.get().onAdLoaded() // as the banner's holder reports a loaded ad

        // video.example.org is one of the hosts the local API serves as blocked, as
        // BlockedAdPagesProviderTest also checks.
        activity.openPage("https://video.example.org/clip")
        assertEquals(View.GONE, activity.banner().visibility)
        activity.openPage("https://news.test/story")
        assertEquals(View.VISIBLE, activity.banner().visibility)
    }

    @Test
    fun afterTheConfigsSessionLimitOfShownAdsPagesAskForNoMoreAds() {
        val activity = window.start()
        window.idleUntil { adRequests("bottom") == 1 }
        // Five impressions are enough to reach the configured session limit.
        repeat(5) { BottomAdViewModelSingleton.get().onAdImpression() } // as the shown banner reports

        listOf("https://one.test/", "https://two.test/", "https://three.test/").forEach { activity.openPage(it) }
        // The count stays at one: the three page openings after the limit send no request.
        assertEquals(1, adRequests("bottom"))
    }

    @Test
    fun theFeedsAdSlotAsksForAnAdAndWithoutOneStaysEmpty() {
        val activity = window.start()
        val page = { activity.findViewById<NewsViewPager>(R.id.newsViewPager).getCurrentNewsPage() }
        val items = { page()?.recyclerAdapter?.getAllItems().orEmpty() }
        // True once a news-unit request has gone out and an ad model in the feed reports that it
        // is loaded, which below turns out to mean a finished attempt that brought no ad.
        val triedAndFailed = { adRequests("news") > 0 && items().filterIsInstance<MoPubNativeAdModel>().any { it.isLoaded() } }
        // the slot comes after the feed's third news, on its second page: scrolled to the end as a reader does
        assertTrue((1..10).any { page()?.onBottomReached(); window.idleUntil(triedAndFailed) })

        // first would throw if no slot were loaded, but the assert above has already found one.
        val slot = items().filterIsInstance<MoPubNativeAdModel>().first { it.isLoaded() }
        // The finished slot holds no native ad.
        assertNull(slot.getNativeAd())
        // The feed still shows other items besides the empty slot.
        assertTrue(items().size > 1)
    }
}
