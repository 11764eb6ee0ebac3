/*
 * Reports VPN failures to up to three sinks: the VPN log API, the VPN event logger and the remote
 * logger. logConnectionError sends the full diagnostic record through sendVpnLog, then, when an
 * error text is present, also fires a connect-fail event with the server address and a remote log
 * entry. logConfigError skips the API record and uses only the event and remote log, so its logs,
 * isShutdown and isInitialized arguments are not reported. sendVpnLog gathers network, build, OS,
 * device and user details itself and starts the request on the io scheduler without waiting for
 * its result.
 */
package com.caltarex.common.loggers

import android.annotation.SuppressLint
import android.os.Build
import com.caltarex.common.DeviceType
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.Connectivity
import com.caltarex.common.utils.NetworkUtils
import com.caltarex.common.utils.ioScheduler
import com.caltarex.di.ApplicationConfigProvider
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.loggers.RemoteLogger
import com.caltarex.vpnclient.VpnLogService
import com.caltarex.vpncore.repository.VpnLogApiService
import com.caltarex.vpncore.util.logger.VpnEventLogger
import com.ioc.Dependency
import io.reactivex.functions.Consumer
import javax.inject.Inject

@Dependency
class AlohaVpnLogService @Inject constructor(private val logService: VpnLogApiService,
                                             private val applicationContextProvider: ApplicationContextProvider,
                                             private val deviceType: DeviceType,
                                             private val vpnEventLogger: VpnEventLogger,
                                             private val remoteLogger: RemoteLogger,
                                             private val preferences: AlohaBrowserPreferences,
                                             private val configProvider: ApplicationConfigProvider,
                                             private val buildConfigInfoProvider: BuildConfigInfoProvider) : VpnLogService {

    /**
     * The Disposable returned by subscribe is dropped, so the request runs to completion and
     * cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    private fun sendVpnLog(error: String?, logs: String?, isShutdown: Boolean, isInitialized: Boolean) {
        val connectionType = Connectivity.connectType(applicationContextProvider.context())
        val isConnected = NetworkUtils.isConnected(applicationContextProvider.context())
        // With no network the record is dropped rather than queued, so offline failures never
        // reach the log API.
        if (isConnected.not()) return

        val vpnProvider = configProvider.provideConfig().vpnConfig.vpnProvider

        // Null error and logs are sent as empty strings, and the version reads like "1.2.3(45)"
        // from versionName and versionCode; a failed request is passed to remoteLogger.log and a
        // successful one is ignored.
        logService.logVpn(
                error = error ?: "",
                connectionType = connectionType,
                isConnected = isConnected,
                vpnProvider = vpnProvider,
                version = buildConfigInfoProvider.getVersionName() + "(" + buildConfigInfoProvider.getVersionCode() + ")",
                iosversion = Build.VERSION.RELEASE,
                devicetype = deviceType.deviceName,
                logs = logs ?: "",
                lisShutdowned = isShutdown,
                isInitialized = isInitialized,
                amplitudeUserId = preferences.getUniqueUserId()
        ).subscribeOn(ioScheduler()).subscribe(Consumer { }, Consumer { remoteLogger.log(it) })
    }

    override fun logConfigError(error: String?, logs: String?, isShutdown: Boolean, isInitialized: Boolean) {
        error?.let {
            vpnEventLogger.sendVpnLoadConfigFailEvent(error)
            remoteLogger.log(error)
        }
    }

    override fun logConnectionError(vpnServerAddress: String, error: String?, logs: String?, isShutdown: Boolean, isInitialized: Boolean) {
        // The API record is sent even when error is null; only the event and the remote log below
        // require a non-null error.
        sendVpnLog(error, logs, isShutdown, isInitialized)
        error?.let {
            vpnEventLogger.sendVpnConnectFailEvent(error, vpnServerAddress)
            remoteLogger.log(error)
        }
    }

}
