/*
 * Adapts MunityVpnClient to the VpnProvider interface. start reads the stored config, puts its
 * host part into a Bundle and passes it through startVpnClient to the client's initStart. The
 * client reports back through onStateChange and onError, which update the shared connecting and
 * connected flags on VpnProvider.holder and notify the VpnConsumer. onActivityResult for request
 * code 142 finishes the start with completeStart or reports a disconnect. A need-reconnect flag in
 * preferences records whether the VPN was connected when clear ran.
 */
package com.pelnerio.vpn

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.caltarex.vpnclient.VpnClient
import com.caltarex.vpnclient.VpnClientError
import com.caltarex.vpnclient.VpnClientErrorInfo
import com.caltarex.vpnclient.VpnClientEvents
import com.caltarex.vpnclient.VpnClientState
import com.caltarex.vpnclient.VpnConsumer
import com.caltarex.vpnclient.VpnLogService
import com.caltarex.vpnclient.VpnProvider
import com.pelnerio.vpn.client.MunityConfigurationKeys
import com.pelnerio.vpn.client.MunityVpnClient

class MunityVpnProvider(private val vpnConsumer: VpnConsumer, private val sharedPreferences: SharedPreferences,
                        private val vpnLogService: VpnLogService) : VpnProvider, VpnClientEvents {

    /**
     * Assigned only in init, and always to a MunityVpnClient, which getVpnClient relies on when it
     * casts back.
     */
    private var vpnClient: VpnClient

    init {
        val localBroadcastManager = LocalBroadcastManager.getInstance(vpnConsumer.applicationContext)
        vpnClient = MunityVpnClient(localBroadcastManager, vpnConsumer.applicationId)
        // Registers this provider for state and error callbacks before any start can run.
        vpnClient.setVpnEvents(this)
    }

    fun startVpnClient(vpnConfig: Bundle) {
        try {
            // Copies two stored settings into the config so the client sees them; missing values
            // become an empty string and false.
            vpnConfig.putString(
                MunityConfigurationKeys.START_ACTIVITY_QUALIFIER_NAME.keyName,
                sharedPreferences.getString(MunityConfigurationKeys.START_ACTIVITY_QUALIFIER_NAME.keyName, ""))
            vpnConfig.putBoolean(
                MunityConfigurationKeys.IS_VPN_PHONE_WIDE_ENABLED.keyName,
                sharedPreferences.getBoolean(MunityConfigurationKeys.IS_VPN_PHONE_WIDE_ENABLED.keyName, false))
            // Any exception from the puts or from initStart is caught below, reported to the
            // consumer as UNKNOWN, and logged with the client's logs and flags.
            vpnClient.initStart(vpnConfig, vpnConsumer.activity)
        } catch (e: Exception) {
            e.printStackTrace()
            vpnConsumer.onVpnError(VpnClientErrorInfo(VpnClientError.UNKNOWN,
                e.message ?: "Cannot start VPN Client"))
            vpnLogService.logConfigError(e.message, vpnClient.logs, getVpnClient().isShutdown, getVpnClient().isInitialized)
        }
    }

    fun getSelectedHost() : String {
        return sharedPreferences
            .getString(MunityConfigurationKeys.SELECTED_VPN_CONFIG.keyName, "")?.split(":")?.getOrNull(1) ?: ""
    }

    override fun clear() {
        // Saves whether the VPN was connected before shutting down, which isNeedReconnect later
        // reads back.
        setNeedReconnect(VpnProvider.holder.isConnected)
        vpnClient.shutdown(vpnConsumer.applicationContext)
        VpnProvider.holder.isConnected = false
        vpnConsumer.onVpnDisconnected()
    }

    override fun isNeedReconnect(): Boolean {
        return sharedPreferences.getBoolean(VpnProvider.holder.NEED_RECONNECT_VPN, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int): Boolean {
        // Returns true for request code 142 whatever the result code; result codes other than OK
        // and CANCELED neither complete the start nor report a disconnect.
        if (requestCode == 142) {
            if (resultCode == Activity.RESULT_OK) {
                vpnClient.completeStart(vpnConsumer.applicationContext)
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                vpnConsumer.onVpnDisconnected()
            }
            return true
        }
        return false
    }

    override fun onError(error: VpnClientError, errorMessage: String) {
        // A NO_ERROR report runs start again instead of being passed to the consumer as an error.
        if (error == VpnClientError.NO_ERROR) {
            start()
        } else {
            vpnConsumer.onVpnError(VpnClientErrorInfo(error, errorMessage))
            vpnLogService.logConnectionError(getSelectedHost(), error.toString(), vpnClient.logs, getVpnClient().isShutdown, getVpnClient().isInitialized)
        }
    }

    override fun onStateChange(state: VpnClientState) {
        // States other than these three are ignored and leave the holder flags unchanged.
        when (state) {
            VpnClientState.DISABLED -> {
                VpnProvider.holder.isConnecting = false
                VpnProvider.holder.isConnected = false
                vpnConsumer.onVpnDisconnected()
            }
            VpnClientState.CONNECTING -> {
                VpnProvider.holder.isConnecting = true
                vpnConsumer.startVpnConnection()
            }
            VpnClientState.CONNECTED -> {
                VpnProvider.holder.isConnecting = false
                VpnProvider.holder.isConnected = true
                vpnConsumer.onVpnConnected()
            }
            else -> {}
        }
    }

    override fun setNeedReconnect(isReconnect: Boolean) {
        sharedPreferences.edit().putBoolean(VpnProvider.holder.NEED_RECONNECT_VPN, isReconnect).apply()
    }

    override fun start() {
        VpnProvider.holder.isConnecting = true
        vpnConsumer.startVpnConnection()
        val host = sharedPreferences.getString(MunityConfigurationKeys.SELECTED_VPN_CONFIG.keyName, "") ?: ""
        // An empty or missing config reports NO_CONFIG and returns before the client is touched.
        if (host == "") {
            vpnConsumer.onVpnError(VpnClientErrorInfo(VpnClientError.NO_CONFIG, "Cannot find VPN config in Preferences"))
            return
        }
        val vpnConfig = Bundle()
        // Only the second ':'-separated part goes into the Hosts key, so a:b:c gives b.
        vpnConfig.putString(MunityConfigurationKeys.Hosts.keyName, host.split(":")[1])
        startVpnClient(vpnConfig)
    }

    override fun stop() {
        // The client is disconnected only when currently connected. Both flags are cleared in
        // every case, so isNeedReconnect returns false afterwards.
        if (VpnProvider.holder.isConnected) {
            vpnClient.disconnect(vpnConsumer.applicationContext)
        }
        setNeedReconnect(false)
        VpnProvider.holder.isConnected = false
    }

    fun getVpnClient() : MunityVpnClient {
        // The cast holds because init assigns only a MunityVpnClient; callers use it to reach
        // isShutdown and isInitialized.
        return vpnClient as MunityVpnClient
    }
}
