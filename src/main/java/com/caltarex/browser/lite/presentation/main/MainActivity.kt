/*
 * Runs the browser window. onCreate injects the fields, sets up the views, the passcode overlay
 * and the receivers, restores tabs and subscribes to VPN state; onDestroy unregisters the
 * receiver, event dispatcher, tab listener and VPN subscriptions. A launch intent is handled only
 * after tabs are restored, and later intents arrive through onNewIntent. handleIntent clears what
 * it has used, so a second pass does nothing. onPause records when the window left unlocked, and
 * onResume asks for the passcode once the lock delay has passed.
 */
package com.caltarex.browser.lite.presentation.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import com.caltarex.browser.addressbar.QrCodeClickListener
import com.caltarex.browser.addressbar.VpnIconListener
import com.caltarex.browser.inapps.InAppsPurchaseHelper
import com.caltarex.browser.lite.R
import com.caltarex.browser.lite.bromium.implementations.AlohaTab
import com.caltarex.browser.lite.bromium.internal.TabFactory
import com.caltarex.browser.lite.presentation.browser.BrowserUiCallbackImplementation
import com.caltarex.browser.lite.presentation.browser.LiteBrowserUi
import com.caltarex.browser.lite.presentation.main.receiver.NetworkReceiver
import com.caltarex.browser.lite.presentation.tabs.TabsManagerListener
import com.caltarex.browser.lite.presentation.speeddial.factories.SpeedDialFactory
import com.caltarex.browser.lite.presentation.vpn.VpnLongTapBottomSheetFragment
import com.caltarex.browser.lite.presentation.vpn.VpnLongTapBottomSheetFragmentDelegate
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences
import com.caltarex.browser.lite.services.AlohaStringProvider
import com.caltarex.browser.lite.services.UrlMutator
import com.caltarex.browser.lite.services.engagement.EngagementNotificationManager
import com.caltarex.browser.lite.settings.Settings
import com.caltarex.basetabsmanager.TabManagerModel
import com.caltarex.common.APP_UPDATE_REQUEST_CODE
import com.caltarex.common.GET_FILE_FOR_UPLOAD_REQUEST_CODE
import com.caltarex.common.PremiumInfoProvider
import com.caltarex.common.browser.presentation.dialogpresenter.dialogPresenter
import com.caltarex.common.dialogs.defaultbrowser.DefaultBrowserManager
import com.caltarex.common.dialogs.rate.RateAppDialogView
import com.caltarex.common.dialogs.shortcut.SetShortcutDialog
import com.caltarex.common.managers.SecureStateManager
import com.caltarex.common.managers.update.UpdateManager
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.DefaultBrowserSettings
import com.caltarex.common.settings.incognito.IncognitoModeSettings
import com.caltarex.common.settings.uimode.UiModeSettings
import com.caltarex.common.utils.PreferencesSingleton
import com.caltarex.common.utils.checks.BuildCheck
import com.caltarex.common.utils.checks.RateAppCheck
import com.caltarex.common.utils.checks.SetAsDefaultCheck
import com.caltarex.common.utils.checks.ShortcutCheck
import com.caltarex.common.utils.permissions.RationaleCameraDialog
import com.caltarex.common.extensions.invalidateBrightness
import com.caltarex.common.extensions.noInternetConnectionModal
import com.caltarex.common.utils.getFullErrorString
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.FavoritesEditStateListener
import com.caltarex.di.SessionsCounter
import com.caltarex.extensions.showAllowStateLoss
import com.caltarex.imageviewer.ImageDownloader
import com.caltarex.loggers.AmplitudeUserPropertiesUpdater
import com.caltarex.loggers.implmentation.AppLaunchEventLogger
import com.caltarex.loggers.implmentation.DefaultDisplayedEventLogger
import com.caltarex.loggers.implmentation.EngagementNotificationClickLogger
import com.caltarex.loggers.implmentation.PopupDefaultSetEventLogger
import com.caltarex.loggers.implmentation.PopupRateAppEventLogger
import com.caltarex.loggers.implementation.TabsManagerEventLogger
import com.caltarex.loggers.implementation.VpnSettingsLogger
import com.caltarex.passcodeview.SetPasscodeButtonClickListener
import com.caltarex.secureview.OnPasswordCheckedListener
import com.caltarex.secureview.SecureView
import com.caltarex.secureview.SecureViewFactory
import com.caltarex.suggestions.search_engine.SearchSettings
import com.caltarex.vpnclient.VpnClientState
import com.caltarex.vpncore.VpnManager
import com.caltarex.vpncore.util.VPN_TRIGGER_NO_INTERNET_RETRY
import com.caltarex.vpncore.util.VPN_TRIGGER_VPN_ERROR_RETRY
import com.caltarex.vpncore.util.preferences.VpnPreferences
import com.caltarex.ads.provider.TaboolaRecommendationsProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.MoPubSdkInitializerSingleton
import com.caltarex.ads.provider.RevContentOnClickListenerImplSingleton
import com.caltarex.baseads.api.AdClickedEventLogger
import com.caltarex.common.loggers.AppsflyerLoggerImplSingleton
import com.caltarex.loggers.AmplitudeLoggerSingleton
import com.caltarex.revcontent.service.RevContentService
import com.mopub.MoPubAdClickLoggerImpl
import com.mopub.MoPubAdUnitIdProviderSingleton
import com.ioc.Ioc
import com.ioc.Lazy
import com.sergeymild.event_dispatcher.EventDispatcher
import com.thanosfisherman.mayi.MayI
import io.reactivex.disposables.CompositeDisposable

/**
 * The browser's main window: the browser screen with the navigation host over it, the tabs, the
 * passcode lock and the start-up popups.
 */
class MainActivity : NavigationActivity(), TabsManagerListener, SetPasscodeButtonClickListener,
    ImageDownloader, FavoritesEditStateListener, QrCodeClickListener, VpnIconListener, VpnLongTapBottomSheetFragmentDelegate {

    /**
     * QR_CODE_REQUEST_CODE, 1023, is below 65536, so requestCode shr 16 gives 0 and
     * onActivityResult does not drop it as a fragment's request.
     */
    companion object {
        /**
         * Extra that carries something to download. handleIntent removes it after use, so the same
         * intent handled a second time does not start a second download.
         */
        const val INTENT_EXTRA_VIDEO_TO_DOWNLOAD = "INTENT_EXTRA_VIDEO_TO_DOWNLOAD"
        private const val QR_CODE_REQUEST_CODE = 1023

        /** Set by a screen this window starts, so that coming back doesn't ask for the passcode. */
        @JvmStatic
        var skipShowSecureView = false
    }

    /**
     * All the lateinit fields below are filled by Ioc.inject in onCreate; reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var stringProvider: AlohaStringProvider
    lateinit var injectPreferences: AlohaBrowserPreferences
    lateinit var buildConfigInfoProvider: BuildConfigInfoProvider
    lateinit var settings: Settings
    lateinit var defaultBrowserSettings: DefaultBrowserSettings
    lateinit var searchSettings: SearchSettings
    lateinit var incognitoModeSettings: IncognitoModeSettings
    lateinit var uiModeSettings: UiModeSettings
    lateinit var liteVpnPreferences: LiteVpnPreferences
    lateinit var _premiumInfoProvider: PremiumInfoProvider
    lateinit var urlMutator: UrlMutator
    lateinit var secureStateManager: SecureStateManager
    lateinit var injectVpnPreferences: VpnPreferences
    lateinit var liteBrowserUi: LiteBrowserUi
    lateinit var amplitudeUserPropertiesUpdater: AmplitudeUserPropertiesUpdater
    lateinit var activityViewModel: MainActivityViewModel
    lateinit var sessionsCounter: SessionsCounter
    lateinit var updateManager: UpdateManager
    lateinit var engagementNotificationClickLogger: EngagementNotificationClickLogger
    lateinit var engagementNotificationManager: EngagementNotificationManager
    lateinit var taboolaRecommendationsProvider: TaboolaRecommendationsProvider
    lateinit var callbacks: BrowserUiCallbackImplementation
    lateinit var secureViewFactory: SecureViewFactory
    lateinit var appLaunchEventLogger: AppLaunchEventLogger
    lateinit var popupDefaultSetEventLogger: PopupDefaultSetEventLogger
    lateinit var vpnLogger: VpnSettingsLogger
    lateinit var tabsManagerEventLogger: TabsManagerEventLogger
    lateinit var inAppsPurchaseHelper: InAppsPurchaseHelper
    lateinit var shortcutCheck: ShortcutCheck
    lateinit var defaultCheck: SetAsDefaultCheck
    lateinit var rateChecked: RateAppCheck
    /**
     * Wrapped in Lazy, so the manager is built on the first get(). In this class that happens only
     * in the launch popup and in set_default_browser; onPause checks isInitialized so that pausing
     * never builds it.
     */
    lateinit var defaultBrowserManager: Lazy<DefaultBrowserManager>
    lateinit var buildChecker: BuildCheck
    lateinit var popupRateAppEventLogger: PopupRateAppEventLogger
    lateinit var defaultDisplayedEventLogger: DefaultDisplayedEventLogger
    lateinit var vpnManager: VpnManager
    lateinit var networkReceiver: NetworkReceiver

    /**
     * Created in onCreate by secureViewFactory and placed inside secureOverlayLayout; its
     * password-success callback hides the overlay.
     */
    private lateinit var secureView: SecureView
    /** When the window last went away unlocked; null at the start or when it went away locked. */
    private var unlockedPauseAt: Long? = null
    /**
     * Holds the three VPN subscriptions made in subscribeToVpn; onDestroy clears them so the
     * observables stop calling into this activity.
     */
    private val vpnDisposables = CompositeDisposable()

    override val taskColorResId = R.color.colorPrimary
    override val privateTaskColorResId = R.color.colorPrimaryPrivate
    override val taskIconResId = R.drawable.ic_launcher
    override val privateTaskIconResId = R.drawable.ic_launcher
    override val taskName: String get() = getString(R.string.app_name)
    override val privateTaskName: String get() = getString(R.string.private_task_name)
    /**
     * Looked up with findViewById on every read, so it works only after setContentView in
     * onCreate.
     */
    override val secureOverlayLayout: FrameLayout get() = findViewById(R.id.secure_overlay)
    /**
     * These getters return injected lateinit fields, so reading them before Ioc.inject throws.
     */
    override val premiumInfoProvider: PremiumInfoProvider get() = _premiumInfoProvider
    override val vpnPreferences: VpnPreferences get() = injectVpnPreferences
    override val browserUi get() = liteBrowserUi
    override val preferences: AlohaBrowserPreferences get() = injectPreferences
    override val isVpnLongTapHintEnabled = true
    override val vpnHintViewId = R.id.vpn_long_tap_hint
    override val vpnHintViewLayoutId = R.layout.vpn_long_tap_hint

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called first, before injection and before tabs are restored by initializeTabs below.
        TabFactory.initializeContext(this)
        // Fills every lateinit field. The lines after it read settings and other injected fields,
        // so it must come first.
        Ioc.inject(this)
        // SecureActivity reads these in its onCreate
        basePreferences = PreferencesSingleton.get()
        privacySettings = settings
        super.onCreate(savedInstanceState)
        // This activity presents dialogs until onDestroy sets dialogPresenter back to null.
        dialogPresenter = this
        taboolaRecommendationsProvider.init()
        // The ad SDK is set up with the injected preferences and build info, so this call too has
        // to follow Ioc.inject.
        MoPubSdkInitializerSingleton.get().initMoPubSdk(applicationContext, injectPreferences, MoPubAdUnitIdProviderSingleton.get(),
            taboolaRecommendationsProvider, RevContentService(), RevContentOnClickListenerImplSingleton.get(),
            MoPubAdClickLoggerImpl(AdClickedEventLogger(AmplitudeLoggerSingleton.get()), AppsflyerLoggerImplSingleton.get()), buildConfigInfoProvider)
        // The layout must exist before setupViews runs and before secureOverlayLayout and the
        // night-mode overlay are looked up below.
        setContentView(R.layout.activity_main)
        liteBrowserUi.setupViews()
        // the views set their mode's icons and colours only when told the mode: told once at the start
        incognitoModeSettings.notifyIncognitoModeChanged()
        // Created only now because its overlay container comes from the layout set above.
        secureView = secureViewFactory.createSecureView(this)
        secureOverlayLayout.addView(secureView)
        // A correct passcode hides the overlay whatever type was checked; forType is not read.
        secureView.setOnPasswordCheckedAction(object : OnPasswordCheckedListener {
            override fun onPasswordCheckedSuccess(forType: Int) = hideSecureOverlay()
        })
        invalidateBrightness(findViewById(R.id.night_mode_overlay), uiModeSettings)
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(networkReceiver, NetworkReceiver.getIntentFilter())
        EventDispatcher.register(this)
        // The listener is added before initializeTabs so that onTabsRestored reaches this
        // activity, which is where the launch intent gets handled.
        tabsManager.addTabChangeListener(this)
        tabsManager.initializeTabs(injectPreferences)
        sessionsCounter.incrementSession()
        appLaunchEventLogger.sendAppLaunchEvent()
        updateManager.checkAvailableUpdate(this)
        showLaunchPopupIfNeed()
        // Runs after setupViews because the subscription writes to both address bars' VPN icons.
        subscribeToVpn()
    }

    /**
     * The VPN follows the network from the start; its state shows on the address bars' VPN icons,
     * and a failed connection or a connect without network opens a dialog that can try again.
     */
    private fun subscribeToVpn() {
        vpnManager.init()
        vpnDisposables.addAll(
            vpnManager.vpnStatusObservable.subscribe { state ->
                listOf(liteBrowserUi.addressBar.vpnIcon, liteBrowserUi.speedDial.addressBar.vpnIcon).forEach {
                    // States other than these three leave both icons as they are.
                    when (state) {
                        VpnClientState.CONNECTING -> it.startConnection()
                        VpnClientState.CONNECTED -> it.connected()
                        VpnClientState.DISABLED -> it.disconnected()
                        else -> Unit
                    }
                }
            },
            vpnManager.showVpnErrorDialogObservable.subscribe {
                // Retry toggles the VPN again with the error-retry trigger; cancel only closes the
                // dialog.
                MaterialDialog.Builder(this).content(it.getFullErrorString(this)).positiveText(R.string.retry).negativeText(R.string.button_cancel)
                    .onPositive { _, _ -> vpnManager.toggleVpn(VPN_TRIGGER_VPN_ERROR_RETRY) }.show()
            },
            vpnManager.showNoConnectionDialogObservable.subscribe {
                // The modal's action retries with the no-internet trigger.
                noInternetConnectionModal({ vpnManager.toggleVpn(VPN_TRIGGER_NO_INTERNET_RETRY) })
            }
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the new intent the activity's intent, so later reads of intent, such as
        // in onTabsRestored, see it and not the launch intent.
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Opens an address handed in by a VIEW intent, and starts a download handed in by the launcher.
     */
    private fun handleIntent(intent: Intent?) {
        // The extra is removed before the download starts, so a later pass over the same intent
        // finds nothing to download.
        intent?.getStringExtra(INTENT_EXTRA_VIDEO_TO_DOWNLOAD)?.let {
            intent.removeExtra(INTENT_EXTRA_VIDEO_TO_DOWNLOAD)
            callbacks.download(it)
        }
        // A null intent, or one without data, stops here after any download.
        val url = intent?.dataString ?: return
        // Clearing data makes an intent open its address once. If onTabsRestored later handles an
        // intent that onNewIntent already handled, the second pass returns at the line above.
        intent.data = null
        callbacks.showInCurrentTab(url)
    }

    override fun onResume() {
        super.onResume()
        vpnManager.onActivityResumed(this)
        liteBrowserUi.speedDial.onActivityResumed()
        // the auto-lock choice: the passcode is asked once the window has been away that long
        val lockDue = unlockedPauseAt?.let { SystemClock.elapsedRealtime() - it >= injectPreferences.lockDelay } ?: true
        // Example: lockDelay is 30000 and the window was paused unlocked at elapsed time 100000. A
        // resume at 120000 gives 20000, which is under the delay, so the overlay stays hidden; a
        // resume at 140000 shows it. Both values come from elapsedRealtime, so lockDelay is read
        // as milliseconds. A null unlockedPauseAt always counts as due.
        if (privacySettings.secureApplication() && !skipShowSecureView && lockDue) {
            showSecureOverlay()
            secureView.requestCheckPassword()
        } else {
            hideSecureOverlay()
        }
        // Cleared on every resume, so setting skipShowSecureView spares only the next resume.
        skipShowSecureView = false
    }

    override fun onPause() {
        // Set before super.onPause. A visible overlay means the window left while locked, so null
        // makes the next resume lock whatever time has passed.
        unlockedPauseAt = if (secureOverlayLayout.visibility == View.VISIBLE) null else SystemClock.elapsedRealtime()
        super.onPause()
        if (defaultBrowserManager.isInitialized()) defaultBrowserManager.get().onActivityPaused()
    }

    override fun onDestroy() {
        // Teardown matches what onCreate registered: VPN subscriptions, event dispatcher, network
        // receiver and tab listener.
        vpnDisposables.clear()
        EventDispatcher.unregister(this)
        unregisterReceiver(networkReceiver)
        tabsManager.removeTabChangeListener(this)
        liteBrowserUi.onDestroy()
        taboolaRecommendationsProvider.terminate()
        SecureView.dispatchMainActivityDestroyed()
        // Drops the reference set in onCreate, so dialogs are no longer presented through this
        // destroyed activity.
        dialogPresenter = null
        super.onDestroy()
    }

    /**
     * Back closes, in order: fullscreen video, the VPN hint, an open screen, the speed dial's
     * expanded bar, then goes back in the tab; with nowhere to go the app exits.
     */
    override fun onBackPressed() {
        // Branches are tried from top to bottom and the first that holds wins. The two try-calls
        // return true when they have consumed the press.
        when {
            callbacks.tryHideCustomView() -> return
            browserOnBackPressed() -> return
            // Any screen other than the browser fragment gets the base class's back behaviour.
            navController.currentDestination?.id != R.id.browserFragment -> super.onBackPressed()
            // The speed dial is asked only while it is shown; if it declines, the later branches
            // run.
            liteBrowserUi.isSpeedDialShown && liteBrowserUi.speedDial.handleBackPress() -> return
            // Page history is used only while the speed dial is hidden.
            tabsManager.currentTab?.webView()?.canGoBack() == true && !liteBrowserUi.isSpeedDialShown -> callbacks.onBottomBackward()
            // With no page history left, the tab can still go back to its speed dial if the tabs
            // manager allows it.
            liteBrowserUi.isSpeedDialShown.not() && tabsManager.canGoBackFromSD() -> liteBrowserUi.setSpeedDialVisibility(true)
            else -> callbacks.finishApplication(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A fragment's request (its index in the upper 16 bits) was answered by super.
        if (requestCode shr 16 != 0) return
        when (requestCode) {
            // A cancelled or failed pick passes null, so the page's upload request is still
            // answered.
            GET_FILE_FOR_UPLOAD_REQUEST_CODE -> callbacks.onFileForUploadSelected(if (resultCode == Activity.RESULT_OK) data?.data else null)
            QR_CODE_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                // The scanned text in the qrCode extra is handled as if it had been picked in the
                // current address bar; a missing extra does nothing.
                data?.getStringExtra("qrCode")?.let { liteBrowserUi.getCurrentAddressBar().processItemClick(it) }
            }
            APP_UPDATE_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) updateManager.onUpdateAccepted(this)
            else -> if (!inAppsPurchaseHelper.onActivityResult(requestCode, resultCode, data)) {
                vpnManager.onActivityResult(requestCode, resultCode)
            }
        }
    }

    /**
     * One popup a launch at most: rate, then default browser, then shortcut, then share.
     */
    private fun showLaunchPopupIfNeed() {
        // Checks run in order and stop at the first one that wants its dialog; the share dialog is
        // the fallback when none does.
        when {
            // The rate dialog gets a store address built from this app's package name.
            rateChecked.isNeedShowDialog() -> RateAppDialogView(this, "market://details?id=$packageName", popupRateAppEventLogger).show()
            defaultCheck.isNeedShowDialog() -> {
                // The displayed event is logged here; set_default_browser logs the set event
                // instead and then runs the same setup.
                defaultDisplayedEventLogger.sendPopupDefaultDisplayedEvent()
                defaultBrowserManager.get().setupDefaultBrowser(this)
            }
            shortcutCheck.isNeedShowDialog() -> SetShortcutDialog(this, injectPreferences, stringProvider, amplitudeUserPropertiesUpdater,
                buildConfigInfoProvider, com.caltarex.browser.lite.presentation.launcher.LauncherActivity::class).show()
            else -> showShareAlohaDialogView()
        }
    }

    /**
     * Public entry that logs the default-set event and starts the same default-browser setup as
     * the launch popup, building the Lazy manager if it does not exist yet.
     */
    @Suppress("FunctionName")
    fun set_default_browser() {
        popupDefaultSetEventLogger.sendPopupDefaultSetEvent()
        defaultBrowserManager.get().setupDefaultBrowser(this)
    }

    /**
     * Refreshes the browser UI for the current tab; with no current tab it does nothing.
     */
    fun onTabSwitched() {
        tabsManager.currentTab?.let { liteBrowserUi.updateForTab(it) }
    }

    /**
     * Runs once the tabs manager has restored its tabs. The restored lists are not read, and the
     * launch intent is handled only now, so its address opens in the restored current tab.
     */
    override fun onTabsRestored(normal: MutableList<TabManagerModel>, private: MutableList<TabManagerModel>) {
        onTabSwitched()
        handleIntent(intent)
    }

    /**
     * Changes, inserts and removals of single tabs need no handling here.
     */
    override fun onTabChanged(tab: AlohaTab) = Unit

    override fun onTabInserted(tab: AlohaTab) = Unit

    override fun onTabRemoved(tab: AlohaTab, index: Int) = Unit

    /**
     * Sends true to the speed-dial theme stream for a private tab, and false for a normal tab or
     * for no tab.
     */
    override fun onCurrentTabSwitched(tab: AlohaTab?) = SpeedDialFactory.themeChangeSubject.onNext(tab?.isPrivate() ?: false)

    override fun onSetPasscodeButtonClick() {
        tabsManagerEventLogger.sendPrivateTabsPasscodeButtonClickEvent()
        // Opens settings at their privacy section.
        startSettings(openPrivacySettings = true)
    }

    override fun downloadImage(src: String) = callbacks.download(src)

    override fun onFavoritesEditStateChange() {
        liteBrowserUi.speedDial.favoritesView.gridLayoutList.onFavoritesEditStateChange()
    }

    override fun onQrPermissionClicked() {
        // The reader starts only once the camera permission is granted; a refusal shows the camera
        // rationale dialog.
        MayI.withActivity(this)
            .withPermission(Manifest.permission.CAMERA)
            .onResult {
                if (it.isGranted) startQrCodeReader() else RationaleCameraDialog.onNegative(this)
            }
            .check()
    }

    override fun onToggleVpn(trigger: String) {
        liteBrowserUi.isVpnIconClicked = true
        vpnManager.toggleVpn(trigger)
        showVpnLongTapHintIfNeed()
    }

    override fun onLongTapVpn() {
        vpnLogger.sendLongTapIconEvent()
        supportFragmentManager.showAllowStateLoss(VpnLongTapBottomSheetFragment())
    }

    /**
     * Premium servers are for paying users: the purchase screen opens.
     */
    override fun onPremiumVpnServerClicked() {
        startNoAdsInApps()
    }
}
