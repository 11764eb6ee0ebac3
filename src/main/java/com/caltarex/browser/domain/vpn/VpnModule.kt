package com.caltarex.browser.domain.vpn

import com.caltarex.di.SharedPreferencesProvider
import com.caltarex.vpnclient.VpnConsumer
import com.caltarex.vpnclient.VpnLogService
import com.caltarex.vpnclient.VpnProvider
import com.pelnerio.vpn.MunityVpnProvider
import com.pelnerio.vpn.client.MunityConfigurationKeys

/**
 * Key under which the main activity's class name is stored; MunityVpnProvider reads it from the
 * same preferences to give the service's notification its tap target.
 */
val prefsStartActivityQualifierNameKey = MunityConfigurationKeys.START_ACTIVITY_QUALIFIER_NAME.keyName

/**
 * The VPN client behind VpnManager: the Munity VpnService client over the app's shared preferences.
 */
fun provideVpn(
    consumer: VpnConsumer,
    sharedPreferencesProvider: SharedPreferencesProvider,
    vpnLogService: VpnLogService
): VpnProvider = MunityVpnProvider(consumer, sharedPreferencesProvider.provideSharedPreferences(), vpnLogService)
