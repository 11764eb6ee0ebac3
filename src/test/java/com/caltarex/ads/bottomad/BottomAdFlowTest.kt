package com.caltarex.ads.bottomad

import android.app.Activity
import android.os.Looper
import com.caltarex.ads.provider.TaboolaRecommendationsProviderSingleton
import com.caltarex.baseads.bottomad.BottomAdListener
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BottomAdFlowTest {

    private class Host : BottomAdViewModelCallback {
        val calls = mutableListOf<String>()
        override fun showBottomBannerLayout() { calls += "show" }
        override fun hideBottomBannerLayout() { calls += "hide" }
        override fun startShowAdTranslationAnimation() {}
        override fun resetBottomAdTranslation() {}
        override fun startHideAdTranslationAnimation() {}
        override fun cancelShowAdTranslationAnimation() {}
        override fun getBottomAdTranslationY() = 0f
        override fun requestNewAd() { calls += "request" }
    }

    private fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(5)
        }
    }

    @Test
    fun aBannerRequestWithoutFillEndsInTheLoadingErrorAndTheBannerStaysHidden() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = Host()
        val viewModel = BottomAdViewModelSingleton.get().apply { bottomAdViewModelCallback = host }
        val provider = TaboolaRecommendationsProviderSingleton.get().apply { init() }
        viewModel.onProgressChanged(100.0, "https://news.example.org/story")

        assertTrue(viewModel.onAdRequested())
        var failed = false
        val holder = TaboolaNativeBottomHolder(activity, object : BottomAdListener by viewModel {
            override fun onAdLoadingError() {
                failed = true
                viewModel.onAdLoadingError()
            }
        }, provider)
        var published = false
        holder.loadAd { published = true }
        idleUntil { failed }

        assertTrue(failed)
        assertEquals(false, published)
        assertEquals(emptyList<String>(), host.calls.filter { it == "show" })
        provider.terminate()
        BottomAdViewModelSingleton.onCleared()
    }

    @Test
    fun aLoadedBannerIsNotShownOnABlockedPageButOnAnAllowedOne() {
        val host = Host()
        val viewModel = BottomAdViewModelSingleton.get().apply { bottomAdViewModelCallback = host }
        viewModel.onAdLoaded()

        viewModel.onProgressChanged(100.0, "https://www.youtube.com/watch")
        idleUntil { false }
        assertEquals(emptyList<String>(), host.calls.filter { it == "show" })

        viewModel.onProgressChanged(100.0, "https://news.example.org/story")
        idleUntil { "show" in host.calls }
        assertEquals(listOf("show"), host.calls.filter { it == "show" })
        BottomAdViewModelSingleton.onCleared()
    }
}
