/*
 * Starts the local API server once for the class and checks the blocked-ad-pages provider. Before
 * a fetch, a default host is blocked. After fetchBlockedAdPages completes, the fetched hosts are
 * blocked, that default is no longer blocked, and one host stays blocked anyway. Clearing the
 * singleton at the end makes a later get in the same process build a new provider.
 */
package com.caltarex.ads.provider

import com.caltarex.stubs.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlockedAdPagesProviderTest {
    companion object {
        private val server = ApiServer()

        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    @Test
    fun theFetchedPagesReplaceTheDefaultsButKeepTheAlwaysBlockedOne() = runBlocking {
        val provider = BlockedAdPagesProviderSingleton.get()
        assertTrue(provider.isBlocked("www.google.com"))

        // join waits until the fetch job has finished before the lookups run.
        provider.fetchBlockedAdPages().join()

        assertTrue(provider.isBlocked("video.example.org"))
        assertTrue(provider.isBlocked("alohafind.com"))
        assertFalse(provider.isBlocked("www.google.com"))
        BlockedAdPagesProviderSingleton.onCleared()
    }
}
