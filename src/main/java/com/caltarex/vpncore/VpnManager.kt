/*
 * Runs one VPN client for the app. init builds a VpnProvider with this object as its consumer and
 * loads the server list in the background, which fills the default and selected configs in
 * VpnPreferences. toggleVpn turns requests into start or stop calls on the provider. The provider
 * reports back through the VpnConsumer callbacks, which push CONNECTING, CONNECTED or DISABLED
 * into a state subject that the UI and the restart logic observe. Configs are stored as
 * "server:address" strings and read by splitting on the colon. The provider, job and disposables
 * are lateinit, so init must run first; toggleVpn calls it when needed and destroy undoes it.
 */
package com.caltarex.vpncore

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.caltarex.browser.domain.vpn.prefsStartActivityQualifierNameKey
import com.caltarex.browser.domain.vpn.provideVpn
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.NetworkUtils
import com.caltarex.common.utils.Preferences
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.isLiteBasedBuild
import com.caltarex.di.ApplicationContextProvider
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.NetworkStatusObservableProvider
import com.caltarex.di.SharedPreferencesProvider
import com.caltarex.vpnclient.VpnClientError
import com.caltarex.vpnclient.VpnClientErrorInfo
import com.caltarex.vpnclient.VpnClientState
import com.caltarex.vpnclient.VpnConsumer
import com.caltarex.vpnclient.VpnLogService
import com.caltarex.vpnclient.VpnProvider
import com.caltarex.vpncore.data.VpnServer
import com.caltarex.vpncore.data.toPrefsString
import com.caltarex.vpncore.repository.VpnServersRetriever
import com.caltarex.vpncore.util.logger.VpnEventLogger
import com.caltarex.vpncore.util.preferences.VpnPreferences
import com.crashlytics.android.Crashlytics
import com.ioc.Dependency
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Singleton
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Dependency
@Singleton
class VpnManager(
    private val applicationContextProvider: ApplicationContextProvider,
    private val vpnPreferences: VpnPreferences,
    private val preferences: Preferences,
    private var vpnEventLogger: VpnEventLogger,
    private val vpnServersRetriever: VpnServersRetriever,
    private val buildConfigInfoProvider: BuildConfigInfoProvider,
    private val premiumInfoProvider: PremiumInfoProvider,
    private val networkStatusObservableProvider: NetworkStatusObservableProvider,
    private val sharedPreferencesProvider: SharedPreferencesProvider,
    private val vpnLogService: VpnLogService
) : VpnConsumer, CoroutineScope {

    /**
     * Created in init and dropped by destroy; reading either one before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * coroutineContext reads this job, so any launch before init throws as well.
     */
    private lateinit var job: Job

    /**
     * Set by toggleVpn when it starts a connect, then read once by onVpnConnected, which logs it
     * and clears it.
     */
    private var vpnTriggerEventName: String? = null
    private lateinit var vpnProvider: VpnProvider
    private var currentActivity: Activity? = null
    /**
     * Set when a watched preference changes while connected and cleared by connectVpn. The
     * DISABLED observer in init reads it to reconnect after a stop.
     */
    var shouldRestartVpnOnDisconnect = false
        private set

    /**
     * Starts at DISABLED, so new subscribers get a state at once, because a BehaviorSubject
     * replays its latest value.
     */
    private val vpnStatusSubject = BehaviorSubject.createDefault(VpnClientState.DISABLED)
    private val showNoConnectionDialogSubject = PublishSubject.create<Unit>()
    private val showVpnErrorDialogSubject = PublishSubject.create<VpnClientErrorInfo>()

    private val initialized = AtomicBoolean(false)

    override fun getActivity(): Activity = currentActivity!!

    override fun getApplicationContext(): Context = applicationContextProvider.context()

    override fun getApplicationId(): String = buildConfigInfoProvider.applicationId

    /**
     * Launches without an explicit dispatcher run on the main thread, and destroy cancels them
     * through job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val showNoConnectionDialogObservable: Observable<Unit>
        get() = showNoConnectionDialogSubject.observeOn(AndroidSchedulers.mainThread())

    val showVpnErrorDialogObservable: Observable<VpnClientErrorInfo>
        get() = showVpnErrorDialogSubject.observeOn(AndroidSchedulers.mainThread())

    /**
     * Repeated states are dropped. So the CONNECTING sent by connectVpn and again by
     * startVpnConnection reaches observers, including the restart observer, only once.
     */
    val vpnStatusObservable: Observable<VpnClientState>
        get() = vpnStatusSubject.distinctUntilChanged()

    /**
     * Registered only while connected, from onVpnConnected until handleDisconnected, so a change
     * to phone-wide mode or the selected config restarts only a live tunnel.
     */
    private val prefsChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if(key == "isVpnPhoneWideEnabled" || key == "selectedVpnConfig") {
            handleVpnConfigChanged()
        }
    }

    /**
     * Marks a restart and then stops the tunnel. The provider's disconnect then yields DISABLED,
     * and the observer in init reconnects with the new config.
     */
    private fun handleVpnConfigChanged() {
        shouldRestartVpnOnDisconnect = true
        launch(UI) {
            stopVpnIfConnected()
        }
    }

    /**
     * Runs on every init. For non-premium users, any selection whose server part is not
     * "fastest_server" becomes the default: "srvA:addrA" turns into defaultVpnConfig, but
     * "fastest_server:addrB" is kept.
     */
    private fun resetSelectedConfigIfNotPremium() {
        preferences.putString(prefsStartActivityQualifierNameKey, buildConfigInfoProvider.getMainActivityQualifierName())

        val isFastestServer = vpnPreferences.selectedVpnConfig.split(":").firstOrNull().orEmpty() == "fastest_server"

        if (!premiumInfoProvider.isPremiumActive() && !isFastestServer) {
            vpnPreferences.selectedVpnConfig = vpnPreferences.defaultVpnConfig
        }
    }

    fun init() {
        if(initialized.get()) return
        initialized.set(true)
        // Passing this as the consumer routes the provider's callbacks to the onVpn methods and
        // startVpnConnection below.
        vpnProvider = provideVpn(this, sharedPreferencesProvider, vpnLogService)
        job = Job()
        compositeDisposable = CompositeDisposable()
        resetSelectedConfigIfNotPremium()
        // Runs on IO and is not awaited, so a connect right after init may use the previously
        // stored configs.
        loadVpnServers()
        compositeDisposable.addAll(
            networkStatusObservableProvider.provideNetworkStatusObservable().subscribe(::onNetworkAvailabilityChanged),
            vpnStatusObservable.subscribe {
                // After a config change, the DISABLED state waits one second and then toggles. The
                // toggle connects because isConnected is false, and connectVpn clears the flag, so
                // the restart happens once.
                if (it == VpnClientState.DISABLED && shouldRestartVpnOnDisconnect) {
                    launch(UI) {
                        delay(1000L)
                        try {
                            toggleVpn(null)
                        } catch (e: Exception) {
                            // Wrapped so that a failure in crash reporting cannot escape the
                            // coroutine.
                            try {
                                Crashlytics.logException(e)
                            } catch (exception: Exception) {
                            }
                            e.printStackTrace()
                        }
                    }
                }
            }
        )
    }

    /**
     * Takes the second field: "srvA:addrA" gives "addrA". A config with no colon, including an
     * empty one, gives "unknown".
     */
    fun getSelectedVpnConfigAddress() = vpnPreferences.selectedVpnConfig.split(":").getOrNull(1) ?: "unknown"

    /**
     * split always returns at least one element, so "unknown" is never reached; an empty config
     * gives "".
     */
    fun getSelectedVpnConfigServer() = vpnPreferences.selectedVpnConfig.split(":").firstOrNull() ?: "unknown"

    /**
     * Reads the static holder on VpnProvider rather than this object's state subject.
     */
    fun isConnected() = VpnProvider.holder.isConnected

    private fun registerPrefsListener() {
        preferences.addPrefsListener(prefsChangeListener)
    }

    private fun unregisterPrefsListener() {
        preferences.removePrefsListener(prefsChangeListener)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int) = vpnProvider.onActivityResult(requestCode, resultCode)

    /**
     * getActivity returns the activity stored here, so the provider sees the most recently resumed
     * one.
     */
    fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    /**
     * shouldReconnectVpn is set so that a later network loss and regain reconnects. The network
     * type is stored, and the connect event is logged only when the toggle passed a trigger name.
     */
    override fun onVpnConnected() {
        vpnPreferences.shouldReconnectVpn = true
        registerPrefsListener()
        emitVpnState(VpnClientState.CONNECTED)
        val networkType = NetworkUtils.getNetworkType(applicationContextProvider.context())
        vpnPreferences.recentVpnNetworkType = networkType

        val triggerEventName = vpnTriggerEventName

        if (triggerEventName != null) {
            vpnEventLogger.sendVpnConnectEvent(triggerEventName, getSelectedVpnConfigServer(), networkType)
        }

        // Cleared so that later reconnects without a trigger, from network regain or a restart,
        // are not logged under an old name.
        vpnTriggerEventName = null
    }

    override fun onVpnDisconnected() {
        handleDisconnected()
    }

    /**
     * Runs on Main. For a recoverable error with a reserve address, the selection keeps its server
     * and swaps the address: "srvA:a1" with reserve "a2" becomes "srvA:a2", and the VPN is toggled
     * again. Otherwise the error goes to the dialog stream.
     */
    override fun onVpnError(error: VpnClientErrorInfo) {
        launch {
            val currentServer = getSelectedVpnConfigServer()
            val currentAddress = getSelectedVpnConfigAddress()
            val reserveAddress = vpnServersRetriever.getReserveServerAddress(
                currentServer,
                currentAddress
            )
            if (error.error.isRecoverableError() && reserveAddress != null) {
                vpnPreferences.selectedVpnConfig = "${getSelectedVpnConfigServer()}:$reserveAddress"
                toggleVpn(null)
            } else {
                showVpnErrorDialogSubject.onNext(error)
            }
        }
    }

    /**
     * The provider signals that a start has begun; if connectVpn already emitted CONNECTING,
     * distinctUntilChanged filters this one out.
     */
    override fun startVpnConnection() {
        emitVpnState(VpnClientState.CONNECTING)
    }

    /**
     * Unregisters first so that preference changes while the tunnel is down do not trigger the
     * stop-and-restart path.
     */
    private fun handleDisconnected() {
        unregisterPrefsListener()
        emitVpnState(VpnClientState.DISABLED)
    }

    /**
     * Initializes lazily, then acts on live status. When not connected and the network is down, it
     * shows the no-connection dialog. When not connected and the network is up, it connects and
     * remembers the trigger. When connected, it logs the disconnect if named and stops.
     */
    fun toggleVpn(triggerEventName: String?) {
        if(!initialized.get()) {
            init()
        }
        launch(UI) {
            if (!isConnected()) {
                if (!NetworkUtils.isConnected(applicationContextProvider.context())) {
                    showNoConnectionDialogSubject.onNext(Unit)
                } else {
                    connectVpn()
                    vpnTriggerEventName = triggerEventName
                }
            } else {
                if (triggerEventName != null) {
                    vpnEventLogger.sendVpnDisconnectEvent(triggerEventName)
                }
                stopVpnIfConnected()
            }
        }
    }

    fun isConnecting(): Boolean {
        return VpnProvider.holder.isConnecting
    }

    /**
     * The flag reset lets a later toggleVpn or init rebuild everything. shouldReconnectVpn in
     * preferences is left as it is.
     */
    fun destroy() {
        initialized.set(false)
        job.cancelChildren()
        job.cancel()
        currentActivity = null
        compositeDisposable.clear()
        vpnProvider.clear()
        VpnServersRetriever.clearCachedVpnServers()
    }

    /**
     * A reconnect is pending when the stored flag says the VPN is wanted but none is up or being
     * set up.
     */
    private fun isReconnectPending(): Boolean {
        return vpnPreferences.shouldReconnectVpn && !isConnected() && !isConnecting()
    }

    private fun emitVpnState(state: VpnClientState) {
        vpnStatusSubject.onNext(state)
    }

    /**
     * Both apply steps write preferences from the IO thread. applyLiteDefaultServer runs second
     * and, on lite builds, overwrites what applyServerConfigs chose.
     */
    private fun loadVpnServers(): Job {
        return launch(IO) {
            val serverConfigs = vpnServersRetriever.getVpnServers()
            applyServerConfigs(serverConfigs)
            applyLiteDefaultServer(serverConfigs)
        }
    }

    private fun applyServerConfigs(serverConfigs: List<VpnServer>) {
        // With no "free" server, including an empty list, nothing in preferences changes.
        val defaultVpnServer = serverConfigs.firstOrNull { it.type == "free" }
        if (defaultVpnServer != null) {
            val defaultVpnConf = "${defaultVpnServer.server}:${defaultVpnServer.address}"
            // Falls back to the default config when the list has no "fastest_premium_server"
            // entry.
            val premiumVpnServer = serverConfigs.firstOrNull { it.server == "fastest_premium_server" }
            val premiumVpnConf = if (premiumVpnServer != null) {
                "${premiumVpnServer.server}:${premiumVpnServer.address}"
            } else {
                defaultVpnConf
            }

            vpnPreferences.defaultVpnConfig = defaultVpnConf

            // An empty selection gets the default. A premium user keeps the same server name with
            // that server's listed address, or gets the premium config if the name is not listed.
            // Any other user gets the default.
            if (vpnPreferences.selectedVpnConfig.isEmpty()) {
                vpnPreferences.selectedVpnConfig = defaultVpnConf
            } else if (premiumInfoProvider.isPremiumActive()) {
                val currentServerName =
                    vpnPreferences.selectedVpnConfig.split(":").firstOrNull()

                if (currentServerName == null) {
                    vpnPreferences.selectedVpnConfig = premiumVpnConf
                } else {
                    val currentServer = serverConfigs.firstOrNull { it.server == currentServerName }
                    val newConfig =
                        if (currentServer != null) currentServer.toPrefsString() else premiumVpnConf
                    vpnPreferences.selectedVpnConfig = newConfig
                }
            } else {
                vpnPreferences.selectedVpnConfig = defaultVpnConf
            }
        }
    }

    /**
     * Same as applyServerConfigs, except that a premium user's unlisted server falls back to the
     * default config rather than to a premium one.
     */
    private fun applyLiteDefaultServer(serverConfigs: List<VpnServer>) {
        if (buildConfigInfoProvider.getVersionType().isLiteBasedBuild()) {
            val defaultVpnServer = serverConfigs.firstOrNull { it.type == "free" }
            if (defaultVpnServer != null) {
                val defaultVpnConf = "${defaultVpnServer.server}:${defaultVpnServer.address}"
                vpnPreferences.defaultVpnConfig = defaultVpnConf
                if (premiumInfoProvider.isPremiumActive()) {
                    val selectedServerName = vpnPreferences.selectedVpnConfig.split(":").firstOrNull()
                    val selectedServer = serverConfigs.firstOrNull { it.server == selectedServerName }
                    vpnPreferences.selectedVpnConfig = selectedServer?.let {
                        "${it.server}:${it.address}"
                    } ?: defaultVpnConf
                } else {
                    vpnPreferences.selectedVpnConfig = defaultVpnConf
                }
            }
        }
    }

    /**
     * The default used here is empty until servers have loaded. Clearing the restart flag keeps
     * the DISABLED observer from starting a second connection.
     */
    private fun connectVpn() {
        if (isConnected()) return
        if (vpnPreferences.selectedVpnConfig.isEmpty()) {
            vpnPreferences.selectedVpnConfig = vpnPreferences.defaultVpnConfig
        }
        shouldRestartVpnOnDisconnect = false
        vpnProvider.start()
        emitVpnState(VpnClientState.CONNECTING)
    }

    /**
     * Clears shouldReconnectVpn even when not connected, so switching off also cancels a pending
     * reconnect on network regain.
     */
    private suspend fun stopVpnIfConnected() {
        withContext(UI) {
            vpnPreferences.shouldReconnectVpn = false
            if (isConnected()) {
                vpnProvider.stop()
            }
        }
    }

    /**
     * Losing the network stops the tunnel but keeps shouldReconnectVpn. Regaining it reconnects
     * only if that flag is still set and no connection is up or in progress.
     */
    private fun onNetworkAvailabilityChanged(isAvailable: Boolean) = launch(UI) {
        if (!isAvailable && isConnected()) {
            vpnProvider.stop()
            // the provider's stop clears the same stored flag; the VPN is still wanted back
            vpnPreferences.shouldReconnectVpn = true
        }
        // A regained network with a tunnel already up or connecting does nothing, because
        // isReconnectPending requires neither.
        if(isAvailable && isReconnectPending()) {
            toggleVpn(null)
        }
    }

    /**
     * Errors listed here make onVpnError retry with a reserve address when one exists; all other
     * errors go straight to the error dialog.
     */
    private fun VpnClientError.isRecoverableError() =
        this == VpnClientError.PEER_AUTH_FAILED ||
                this == VpnClientError.TUN_SETUP_FAILED ||
                this == VpnClientError.AUTH_FAILED ||
                this == VpnClientError.LOOKUP_FAILED ||
                this == VpnClientError.UNREACHABLE ||
                this == VpnClientError.ADD_CERTIFICATE_EXCEPTION ||
                this == VpnClientError.NO_CONFIG ||
                this == VpnClientError.NO_CONFIG ||
                this == VpnClientError.UNKNOWN ||
                this == VpnClientError.GENERIC_ERROR
}
