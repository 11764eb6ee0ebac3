package com.caltarex.gdpr

import com.amplitude.api.Amplitude
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton
import com.caltarex.stubs.ApiServer
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GdprDataHelperTest {
    companion object {
        private val server = ApiServer()

        @BeforeClass @JvmStatic fun startServer() = server.start()

        @AfterClass @JvmStatic fun stopServer() = server.shutdown()
    }

    @Test
    fun aPendingOptOutRequestIsSentWithTheDeviceIdAndNoLongerPending() {
        // The analytics client gives the device id (made on its own thread); offline, it uploads nothing.
        Amplitude.getInstance().initialize(RuntimeEnvironment.getApplication(), "test").setOffline(true)
        waitFor { Amplitude.getInstance().deviceId != null }
        val preferences = AlohaBrowserPreferencesSingleton.get()
        preferences.shouldSendOptOutRequests = true
        preferences.isOptOutRequestsSent = false

        GdprDataHelperSingleton.get().sendOptOutRequestsIfNeeded()

        waitFor { preferences.isOptOutRequestsSent }
        assertTrue(preferences.isOptOutRequestsSent)
        assertFalse(preferences.shouldSendOptOutRequests)
        GdprDataHelperSingleton.onCleared()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }
}
