/*
 * Connects the VpnClient interface to MunityVpnService. initStart keeps the configuration and asks
 * for VPN consent. Once consent exists, completeStart copies the hosts, port, app name and
 * phone-wide flag into an intent and starts the service through startMunityService. The service
 * reports back through local broadcasts with action com.pelnerio.vpn, which the receiver converts
 * and forwards to the events listener. setVpnEvents must run before the first broadcast arrives,
 * since events is lateinit.
 */
package com.pelnerio.vpn.client

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.caltarex.vpnclient.VpnClient
import com.caltarex.vpnclient.VpnClientError
import com.caltarex.vpnclient.VpnClientEvents
import com.caltarex.vpnclient.VpnClientState
import com.pelnerio.vpn.service.Error
import com.pelnerio.vpn.service.MunityVpnService
import com.pelnerio.vpn.service.State
import com.pelnerio.vpn.service.startMunityService

@Suppress("unused")
class MunityVpnClient(broadcastManager: LocalBroadcastManager, private val appName: String) : VpnClient {
    private lateinit var events: VpnClientEvents
    private lateinit var configuration: Bundle
    var address: String = ""
    var isInitialized: Boolean = false
    var isShutdown: Boolean = false

    var error: Error? = null

    /**
     * A broadcast with a state extra is a state change, and one without it is read as an error.
     * DISCONNECTING is dropped, so listeners only see CONNECTING, CONNECTED or DISABLED.
     */
    private val vpnEventsBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getSerializableExtra("state") as State?
            if (state != null) {
                val croppedState = convertState(state)
                if (croppedState != VpnClientState.DISCONNECTING)
                    events.onStateChange(croppedState)
            } else {
                // Replaces any earlier error so that getLogs shows the latest one. A broadcast
                // with neither extra sets it to null and reports nothing.
                error = intent.getSerializableExtra("error") as Error?
                error?.let {
                    events.onError(
                        convertError(it),
                        it.errorMessage
                    )
                }
            }
        }
    }

    init {
        broadcastManager.unregisterReceiver(vpnEventsBroadcastReceiver)
        broadcastManager.registerReceiver(vpnEventsBroadcastReceiver, IntentFilter("com.pelnerio.vpn"))
    }

    /**
     * Error subtypes without their own case map to GENERIC_ERROR.
     */
    fun convertError(error: Error): VpnClientError {
        return if (error is Error.TunnelSetupFailed) VpnClientError.TUN_SETUP_FAILED
        else if (error is Error.Unreachable) VpnClientError.UNREACHABLE
        else if (error is Error.AuthFailed) VpnClientError.AUTH_FAILED
        else if (error is Error.NoError) VpnClientError.NO_ERROR
        else VpnClientError.GENERIC_ERROR
    }

    /**
     * Every state other than the three listed is reported as DISABLED.
     */
    fun convertState(state: State): VpnClientState {
        return when (state) {
            State.CONNECTING -> VpnClientState.CONNECTING
            State.CONNECTED -> VpnClientState.CONNECTED
            State.DISCONNECTING -> VpnClientState.DISCONNECTING
            else -> VpnClientState.DISABLED
        }
    }

    override fun completeStart(context: Context) {
        // If initStart has not yet stored a configuration, this returns without starting anything.
        if (!this::configuration.isInitialized) {
            return
        }

        val vpnService = Intent(context, MunityVpnService::class.java)
        val bundle = Bundle()

        bundle.putString(MunityConfigurationKeys.Hosts.keyName, configuration.getString(MunityConfigurationKeys.Hosts.keyName))
        // A missing port falls back to 443, and a missing phone-wide flag falls back to false.
        bundle.putInt(MunityConfigurationKeys.Ports.keyName, configuration.getInt(MunityConfigurationKeys.Ports.keyName, 443))
        bundle.putString("appName", appName)

        bundle.putBoolean(MunityConfigurationKeys.IS_VPN_PHONE_WIDE_ENABLED.keyName, configuration.getBoolean(MunityConfigurationKeys.IS_VPN_PHONE_WIDE_ENABLED.keyName))

        vpnService.putExtras(bundle)

        isInitialized = true

        // The qualifier name is null when the configuration lacks that key.
        startMunityService(configuration.getString(MunityConfigurationKeys.START_ACTIVITY_QUALIFIER_NAME.keyName), vpnService, context)
    }

    /**
     * Sends the service an intent with no extras. A failure from startService is only printed, so
     * callers get no signal.
     */
    override fun disconnect(context: Context) {
        isInitialized = false
        val vpnService = Intent(context, MunityVpnService::class.java)
        try {
            context.startService(vpnService)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLogs(): String {
        if (!this::configuration.isInitialized) {
            return ""
        }
        // Joins the host, the last error (the text null when there is none) and the service logs,
        // one per line.
        return configuration.getString(MunityConfigurationKeys.Hosts.keyName) + "\n" +
                error.toString() + "\n" +
                MunityVpnService.logs
    }

    override fun initStart(configuration: Bundle, activity: Activity) {
        this.configuration = configuration
        // prepare returns null when VPN consent is already granted. Otherwise its consent intent
        // is launched with request code 142, and completeStart must be called after a positive
        // result.
        val vpnService = VpnService.prepare(activity)
        if (vpnService != null) {
            activity.startActivityForResult(vpnService, 142)
        } else {
            completeStart(activity.applicationContext)
        }
    }

    override fun setVpnEvents(events: VpnClientEvents) {
        this.events = events
    }

    override fun shutdown(context: Context) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(vpnEventsBroadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        disconnect(context)
        isInitialized = false
        isShutdown = true
    }
}
