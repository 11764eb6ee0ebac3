/*
 * Backs a privacy settings screen. UI callbacks either write straight to preferences and privacy
 * settings or emit on relays, which the screen subscribes to through the read-only Observable
 * getters and turns into dialogs, passcode prompts and clearing work. Passcode-guarded actions
 * take two steps: a click stores pendingAction and emits checkPasscodeRelay, and once the secure
 * view reports success, onPasswordCheckedSuccess runs dispatchPendingAction. The instance listens
 * to shared preference changes from construction until onCleared.
 */
package com.caltarex.privacysetttings.viewmodel

import android.content.SharedPreferences
import com.caltarex.common.browser.cookies.CookieManagerWorker
import com.caltarex.common.browser.presentation.settings.GlobalHeadersHolder
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.utils.BaseFsUtils
import com.caltarex.common.utils.KViewModel
import com.caltarex.gdpr.GdprDataHelper
import com.caltarex.loggers.implementation.PasscodeEventLogger
import com.caltarex.loggers.implmentation.SettingsEventLogger
import com.caltarex.privacysetttings.BrowserCacheHelper
import com.caltarex.privacysetttings.HistoryRemover
import com.caltarex.secureview.OnPasswordCheckedListener
import com.caltarex.secureview.PasswordRequestCode
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PrivacyViewModel(
    private val historyRemover: HistoryRemover,
    private val cookieManagerWorker: CookieManagerWorker,
    private val fsUtils: BaseFsUtils,
    private val preferences: AlohaBrowserPreferences,
    private val privacySettings: PrivacySettings,
    private val settingsEventLogger: SettingsEventLogger,
    private val globalHeadersHolder: GlobalHeadersHolder,
    private val gdprDataHelper: GdprDataHelper,
    private val browserCacheHelper: BrowserCacheHelper,
    private val passcodeEventLogger: PasscodeEventLogger
) : KViewModel(),
        SharedPreferences.OnSharedPreferenceChangeListener,
        OnPasswordCheckedListener {

    companion object {
        const val DEFAULT_LOCK_AREA = 0
        const val PRIVATE_TABS_LOCK_AREA = 1
        const val DOWNLOADS_LOCK_AREA = 2
        const val PRIVATE_TABS_AND_DOWNLOADS_LOCK_AREA = 3
    }

    // Action to run after a successful passcode check: 0 = change lock area, 1 = change auto lock
    private var pendingAction = -1

    private val changeLockAreaRelay = PublishRelay.create<Unit>()
    private val changeAutoLockRelay = PublishRelay.create<Unit>()
    private val clearCookiesClickRelay = PublishRelay.create<Unit>()
    private val clearHistoryClickRelay = PublishRelay.create<Unit>()
    private val clearCacheClickRelay = PublishRelay.create<Unit>()
    private val clearAllClickRelay = PublishRelay.create<Unit>()
    private val optOutFromEverythingRelay = PublishRelay.create<Unit>()
    private val optOutChangedRelay = PublishRelay.create<Unit>()
    private val httpsEverywhereChangedRelay = PublishRelay.create<Boolean>()
    private val showDisableHttpRequestsWarningRelay = PublishRelay.create<Unit>()
    private val clearBrowserCacheRelay = PublishRelay.create<BrowserCacheHelper>()
    /**
     * A BehaviorRelay seeded with the stored setting, so a new subscriber gets the current
     * screenshot state at once; each change below saves the value first and then pushes it here.
     */
    private val screenshotsMakingEnabledRelay = BehaviorRelay.createDefault(privacySettings.isScreenshotsMakingAllowed())
    private val showDisabledScreenshotsWarningRelay = PublishRelay.create<Unit>()
    val showPrivacyPolicyRelay = PublishRelay.create<Unit>()

    val removePasscodeRelay = PublishRelay.create<Unit>()
    val newPasscodeRelay = PublishRelay.create<Unit>()
    val changePasscodeRelay = PublishRelay.create<Unit>()
    val checkPasscodeRelay = PublishRelay.create<Unit>()
    val handlePasswordRemovedRelay = PublishRelay.create<Unit>()
    val handlePasswordEnteredRelay = PublishRelay.create<Unit>()
    val secureViewHiddenRelay = PublishRelay.create<Unit>()

    /**
     * These getters expose the private relays as Observable, so subscribers can listen but cannot
     * push events themselves.
     */
    val changeAutoLockObservable: Observable<Unit>
        get() = changeAutoLockRelay

    val changeLockAreaObservable: Observable<Unit>
        get() = changeLockAreaRelay

    val clearAllClickObservable: Observable<Unit>
        get() = clearAllClickRelay

    val clearBrowserCacheObservable: Observable<BrowserCacheHelper>
        get() = clearBrowserCacheRelay

    val clearCacheClickObservable: Observable<Unit>
        get() = clearCacheClickRelay

    val clearCookiesClickObservable: Observable<Unit>
        get() = clearCookiesClickRelay

    val clearHistoryClickObservable: Observable<Unit>
        get() = clearHistoryClickRelay

    val httpsEverywhereChangedObservable: Observable<Boolean>
        get() = httpsEverywhereChangedRelay

    val optOutChangedObservable: Observable<Unit>
        get() = optOutChangedRelay

    val optOutFromEverythingObservable: Observable<Unit>
        get() = optOutFromEverythingRelay

    val showDisableHttpRequestsWarningDialogObservable: Observable<Unit>
        get() = showDisableHttpRequestsWarningRelay

    val showDisabledScreenshotsWarningObservable: Observable<Unit>
        get() = showDisabledScreenshotsWarningRelay

    val isScreenshotsMakingEnabledObservable: Observable<Boolean>
        get() = screenshotsMakingEnabledRelay

    init {
        // Paired with removePrefsListener in onCleared; both are needed to keep registration tied
        // to this instance's lifetime.
        preferences.addPrefsListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only the isOptedOut key is forwarded, as a bare signal without the new value; other keys
        // and a null key are ignored.
        if (key == "isOptedOut") { optOutChangedRelay.accept(Unit) }
    }

    /**
     * Runs four clears in order; the cache folder clear is launched and not awaited, so it may
     * still be running when the browser cache request is emitted and when this returns.
     */
    fun clearAll() {
        clearHistory()
        clearCookies()
        clearCacheFolderAsync()
        clearBrowserCache()
    }

    fun clearBrowserCache() {
        // Emits the helper itself rather than clearing here, so the subscriber does the clearing
        // with it.
        clearBrowserCacheRelay.accept(browserCacheHelper)
    }

    fun clearCacheFolderAsync(): Job {
        // Runs in the view model's coroutine scope and returns the Job so a caller can join or
        // cancel it; clearAll ignores the Job.
        return launch {
            fsUtils.clearCacheFolder()
        }
    }

    fun clearCookies() {
        cookieManagerWorker.clearCookies()
    }

    fun clearHistory() {
        // The event is logged before the removal starts.
        settingsEventLogger.sendClearHistoryEvent()
        historyRemover.removeAllHistory()
    }

    fun disableMakingScreenshots() {
        privacySettings.setScreenshotsMakingAllowed(false)
        screenshotsMakingEnabledRelay.accept(false)
    }

    fun onAllowScreenshotsClicked() {
        // The new value is the inverse of the stored one. Example: stored false with a passcode
        // set gives true, so only the warning fires and nothing is saved; stored true gives false,
        // which is saved and pushed whatever the passcode state.
        val isAllowScreenshots = !privacySettings.isScreenshotsMakingAllowed()
        val isPasswordSet = privacySettings.isUsePasscode()

        // While a passcode is set, a click that would allow screenshots only shows a warning;
        // turning screenshots off still goes through.
        if (isPasswordSet && isAllowScreenshots) {
            showDisabledScreenshotsWarningRelay.accept(Unit)
        } else {
            privacySettings.setScreenshotsMakingAllowed(isAllowScreenshots)
            screenshotsMakingEnabledRelay.accept(isAllowScreenshots)
        }
    }

    fun onAutoLockChanged(itemIndex: Int, lockDelay: Int) {
        // Index and delay are stored separately, with no check here that they agree.
        preferences.setAutoLockDelayNameIndex(itemIndex)
        preferences.setLockDelay(lockDelay)
        settingsEventLogger.sendPasscodeSessionLengthChangedEvent()
    }

    fun onAutoLockClicked() {
        // Remembers which action to run once the passcode check succeeds; see
        // dispatchPendingAction.
        pendingAction = 1
        checkPasscodeRelay.accept(Unit)
    }

    fun onChangePasscodeClicked() {
        changePasscodeRelay.accept(Unit)
    }

    fun onClearAllClicked() {
        clearAllClickRelay.accept(Unit)
    }

    fun onClearAllCookiesChecked(isEnabled: Boolean) {
        preferences.setShouldClearCookiesOnExit(isEnabled)
    }

    fun onClearBrowserHistoryChecked(isEnabled: Boolean) {
        preferences.setShouldClearBrowsingHistoryOnExit(isEnabled)
    }

    fun onClearCacheClicked() {
        clearCacheClickRelay.accept(Unit)
    }

    fun onClearCookiesClicked() {
        settingsEventLogger.sendClearCookiesEvent()
        // Logs the event and only signals the screen; the cookies themselves are removed by
        // clearCookies.
        clearCookiesClickRelay.accept(Unit)
    }

    fun onClearHistoryClicked() {
        clearHistoryClickRelay.accept(Unit)
    }

    fun onCloseAllNormalTabsChecked(isEnabled: Boolean) {
        preferences.setShouldCloseNormalTabsOnExit(isEnabled)
    }

    fun onCloseAllPrivateTabsChecked(isEnabled: Boolean) {
        preferences.setShouldClosePrivateTabsOnExit(isEnabled)
    }

    fun onCrashReportingChanged(isEnabled: Boolean) {
        gdprDataHelper.setCrashReportingEnabled(isEnabled)
        // Enabling crash reporting, personalized ads or the UX improvement program clears the
        // opted-out flag; disabling any of them leaves the flag unchanged.
        if (isEnabled) { preferences.setOptedOut(false) }
    }

    fun onDisableHttpRequestsChanged(isEnabled: Boolean) {
        privacySettings.setDisableHttpRequests(isEnabled)
        // The setting is saved in both directions; the warning appears only when the option is
        // turned on.
        if (isEnabled) { showDisableHttpRequestsWarningRelay.accept(Unit) }
    }

    fun onDoNotTrackClicked(isEnabled: Boolean) {
        applyDoNotTrack(isEnabled)
    }

    fun onFingerprintClicked(isEnabled: Boolean) {
        privacySettings.setFingerprintEnabled(isEnabled)
    }

    fun onHttpsEverywhereChanged(isEnabled: Boolean) {
        privacySettings.setHttpsEverywhereEnabled(isEnabled)
        // HTTP request blocking is switched off on every change, whether HTTPS Everywhere is being
        // turned on or off.
        privacySettings.setDisableHttpRequests(false)
        httpsEverywhereChangedRelay.accept(isEnabled)
    }

    fun onLockAreaChanged(itemIndex: Int) {
        preferences.setLockArea(itemIndex)
        settingsEventLogger.sendPasscodeLockAreaChangedEvent()
    }

    fun onLockAreasClicked() {
        pendingAction = 0
        checkPasscodeRelay.accept(Unit)
    }

    fun onPasscodeClicked(isPasscodeEnabled: Boolean) {
        // The flag is the current passcode state: true starts removal, false starts creating a new
        // passcode.
        if (isPasscodeEnabled) {
            removePasscodeRelay.accept(Unit)
        } else {
            newPasscodeRelay.accept(Unit)
        }
    }

    fun onPersonalizedAdsChanged(isEnabled: Boolean) {
        gdprDataHelper.setPersonalizedAdsEnabled(isEnabled)
        // Same opted-out reset as for crash reporting.
        if (isEnabled) { preferences.setOptedOut(false) }
    }

    fun onPrivacyPolicyClicked() {
        showPrivacyPolicyRelay.accept(Unit)
    }

    fun onUxImprovementProgramChanged(isEnabled: Boolean) {
        gdprDataHelper.setUxImprovementProgramEnabled(isEnabled)
        // Same opted-out reset as for crash reporting.
        if (isEnabled) { preferences.setOptedOut(false) }
    }

    fun optOutFromEverything() {
        // Stores the flag, notifies the screen, opts out through the GDPR helper, then turns Do
        // Not Track on, which also rebuilds the headers and emits a browser cache clear.
        preferences.setOptedOut(true)
        optOutFromEverythingRelay.accept(Unit)
        gdprDataHelper.optOutFromEverything()
        applyDoNotTrack(true)
    }

    fun applyDoNotTrack(enabled: Boolean) {
        preferences.setDoNotTrackEnabled(enabled)
        // Headers are rebuilt only after the flag is saved so they pick up the new value; a
        // browser cache clear is requested afterwards.
        globalHeadersHolder.updateGlobalHeaders()
        clearBrowserCache()
    }

    fun dispatchPendingAction() {
        // Example: onLockAreasClicked sets 0, the passcode check succeeds, and this emits on
        // changeLockAreaRelay. Any value other than 0 or 1, such as -1 when nothing is pending,
        // emits nothing.
        when (pendingAction) {
            0 -> changeLockAreaRelay.accept(Unit)
            1 -> changeAutoLockRelay.accept(Unit)
        }
        // Reset after every dispatch, so a later passcode check does not repeat the earlier
        // action.
        pendingAction = -1
    }

    override fun onPasswordCheckedSuccess(forType: Int) {
        // Request codes not matched below skip straight to the final emit.
        when (forType) {
            PasswordRequestCode.NEW_PASSWORD_REQUEST_CODE -> {
                preferences.setSecureDownloadsSnackShown(true)
                preferences.setPrivateModePasscodeButtonShown(true)
                passcodeEventLogger.sendPasscodeEnabledEvent()
                handlePasswordEnteredRelay.accept(Unit)
            }
            PasswordRequestCode.REMOVE_PASSWORD_REQUEST_CODE -> {
                passcodeEventLogger.sendPasscodeDisabledEvent()
                handlePasswordRemovedRelay.accept(Unit)
            }
            PasswordRequestCode.CHECK_PASSWORD_REQUEST_CODE -> dispatchPendingAction()
        }
        // Emitted after every successful check, whatever the request code.
        secureViewHiddenRelay.accept(Unit)
    }

    override fun onCleared() {
        super.onCleared()
        preferences.removePrefsListener(this)
    }
}
