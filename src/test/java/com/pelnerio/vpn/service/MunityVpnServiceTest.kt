package com.pelnerio.vpn.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MunityVpnServiceTest {
    @Test
    fun aServerThatRefusesTheConnectionEndsInAnErrorBroadcast() {
        val closedPort = ServerSocket(0).use { it.localPort }
        val errors = mutableListOf<Error>()
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                (intent.getSerializableExtra("error") as Error?)?.let { errors.add(it) }
            }
        }, IntentFilter("com.pelnerio.vpn"))
        val intent = Intent().putExtra("Hosts", "127.0.0.1").putExtra("Ports", closedPort).putExtra("appName", "com.caltarex.browser.lite")

        Robolectric.buildService(MunityVpnService::class.java, intent).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 5000
        while (errors.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(errors.single() is Error.GenericError)
        assertEquals("Connection refused", errors.single().errorMessage)
    }
}
