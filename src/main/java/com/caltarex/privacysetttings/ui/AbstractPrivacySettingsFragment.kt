/*
 * Drives a privacy settings screen: it copies stored state from PrivacySettings and
 * AlohaBrowserPreferences into SettingItemView rows, then forwards taps to PrivacyViewModel. The
 * view model's observables call back into the fragment to open confirmation and choice dialogs,
 * the password SecureView or a modal window. Subclasses supply every dependency and decide how the
 * trusted-websites screen and the privacy-policy modal appear. onViewCreated must load the label
 * arrays before onStart uses them. A single back-press callback is kept enabled only while the
 * secure view or a modal window is on screen, and it closes the secure view before the modal
 * window.
 */
package com.caltarex.privacysetttings.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.browser.presentation.ModalWindow
import com.caltarex.common.browser.presentation.settings.SettingItemView
import com.caltarex.common.extensions.fromHtmlToSpanned
import com.caltarex.common.extensions.toast
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.utils.ActivityLifecycleNotifier
import com.caltarex.common.utils.getAvailableLockAreas
import com.caltarex.common.utils.uiScheduler
import com.caltarex.common.view.BaseFragment
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.extensions.colorByIdentifier
import com.caltarex.extensions.density
import com.caltarex.extensions.gone
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.extensions.toggleVisible
import com.caltarex.extensions.visible
import com.caltarex.fingerprint.Fingerprint
import com.caltarex.privacysetttings.R
import com.caltarex.privacysetttings.viewmodel.PrivacyViewModel
import com.caltarex.secureview.PasswordRequestCode
import com.caltarex.secureview.SecureView
import com.caltarex.secureview.SecureViewFactory
import com.crashlytics.android.Crashlytics
import com.google.android.material.snackbar.Snackbar
import com.sergeymild.event_dispatcher.EventDispatcher
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Throughout this class, the isEnabled flag of a SettingItemView holds the on/off value of that
 * setting: it is written from storage and read back when the row is tapped.
 */
abstract class AbstractPrivacySettingsFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created disabled; showSecureView, the privacy-policy subscription and secureViewHiddenRelay
     * turn it on and off so that the system handles back whenever nothing of ours is open.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                // The secure view lies above the modal window, so it is closed first; the callback
                // stays enabled only if a modal window is still under it.
                secureView?.isVisible == true -> {
                    secureView?.hide()
                    isEnabled = modalWindow?.isModalWindowShown() == true
                }
                modalWindow?.isModalWindowShown() == true -> {
                    // The modal window may consume back itself, for example to step back inside
                    // its own content; only when it returns false is it hidden and back handling
                    // given up.
                    if (modalWindow?.handleOnBackPressed() != true) {
                        modalWindow?.hide()
                        isEnabled = false
                    }
                }
            }
        }
    }

    /**
     * Null whenever no password view is attached; showSecureView replaces it on each call.
     */
    private var secureView: SecureView? = null
    /**
     * Nothing in this class assigns it; it is only read to decide whether back presses still
     * belong to a modal window.
     */
    var modalWindow: ModalWindow? = null
    /**
     * Labels indexed by the stored lock-area and auto-lock indices; autoLockValues must have the
     * same order and length as autoLock, because one dialog position indexes both arrays.
     */
    private lateinit var lockAreas: Array<String>
    private lateinit var autoLock: Array<String>
    private lateinit var autoLockValues: IntArray

    /**
     * Both this and preferences are read for switch states; some rows come from one source and
     * some from the other, so each update must use the same source as its row.
     */
    abstract val privacySettings: PrivacySettings

    abstract val secureViewFactory: SecureViewFactory

    abstract val fingerprintManager: Fingerprint

    abstract val preferences: AlohaBrowserPreferences

    abstract val buildConfigInfoProvider: BuildConfigInfoProvider

    abstract val viewModel: PrivacyViewModel

    /**
     * Always tears down any existing secure view before building a new one, so a repeated call
     * (for example after rotation) never stacks two views in the container.
     */
    private fun showSecureView(newOrientation: Int, requestCode: Int) {
        secureView?.let {
            // Detaches the view model as the password callback first, so the discarded view can no
            // longer report a result.
            it.setOnPasswordCheckedAction(null)
            it.removeFromSuperview()
            secureView = null
        }
        activity?.let {
            // Writes the requested orientation into the activity's current configuration before
            // the new view is created by the factory.
            it.resources.configuration.orientation = newOrientation
            // Always true here, because the block above has just cleared secureView.
            if (secureView == null) {
                secureView = secureViewFactory.createSecureView(it)
                // Raises the view above the settings rows it covers; the value is scaled by the
                // screen density before it is applied.
                ViewCompat.setElevation(secureView!!, activity!!.density(5).toFloat())
                // If the fragment has no view yet, the secure view is created but never attached
                // to the container.
                view?.findViewById<FrameLayout>(R.id.settings_container)?.addView(secureView)
                // The view model receives the password check result and answers through the
                // handlePassword* relays.
                secureView?.setOnPasswordCheckedAction(viewModel)
            }

            // NONE or any unknown code starts no request; the view is still shown and the back
            // callback enabled.
            when (requestCode) {
                PasswordRequestCode.NEW_PASSWORD_REQUEST_CODE -> secureView?.requestNewPassword()
                PasswordRequestCode.REMOVE_PASSWORD_REQUEST_CODE -> secureView?.requestRemovePassword()
                PasswordRequestCode.CHANGE_PASSWORD_REQUEST_CODE -> secureView?.requestChangePassword()
                PasswordRequestCode.CHECK_PASSWORD_REQUEST_CODE -> secureView?.requestCheckPassword()
                else -> Unit
            }
            backPressedCallback.isEnabled = true
            secureView?.showAnimated()
        }
    }

    /**
     * All four clear dialogs share one shape: the positive button runs the view-model action, then
     * confirms it with a Snackbar anchored to the settings container.
     */
    private fun showClearCacheDialog() {
        MaterialDialog.Builder(requireContext())
            .title(R.string.clear_cache)
            .content(R.string.clear_cache_description)
            .positiveText(R.string.ok)
            .negativeText(R.string.button_cancel)
            .onPositive { _, _ ->
                viewModel.clearBrowserCache()
                Snackbar.make(requireView().findViewById(R.id.settings_container), R.string.clear_cache_success, Snackbar.LENGTH_SHORT).show()
            }.let {
                // Showing a dialog on a finishing activity is skipped; the built dialog is then
                // dropped.
                if (!(context as Activity).isFinishing) {
                    it.show()
                }
            }
    }

    private fun showClearCookiesDialog() {
        MaterialDialog.Builder(requireContext())
            .title(R.string.clear_cookies)
            .content(R.string.clear_cookie_description)
            .positiveText(R.string.ok)
            .negativeText(R.string.button_cancel)
            .onPositive { _, _ ->
                viewModel.clearCookies()
                Snackbar.make(requireView().findViewById(R.id.settings_container), R.string.clear_cookie_success, Snackbar.LENGTH_SHORT).show()
            }.let {
                if (!(context as Activity).isFinishing) {
                    it.show()
                }
            }
    }

    private fun showClearHistoryDialog() {
        MaterialDialog.Builder(requireContext())
            .title(R.string.clear_history)
            .content(R.string.clear_history_description)
            .positiveText(R.string.ok)
            .negativeText(R.string.button_cancel)
            .onPositive { _, _ ->
                viewModel.clearHistory()
                Snackbar.make(requireView().findViewById(R.id.settings_container), R.string.clear_history_success, Snackbar.LENGTH_SHORT).show()
            }.let {
                if (!(context as Activity).isFinishing) {
                    it.show()
                }
            }
    }

    /**
     * Preselects the stored auto-lock index. Picking position 2 sends onAutoLockChanged(2,
     * autoLockValues[2]) and shows autoLock[2] as the row description.
     */
    private fun showAutoLockDialog() {
        val autoLockTitle = getString(R.string.auto_lock_label)
        showChoiceDialog(autoLockTitle, autoLock, preferences.getAutoLockDelayNameIndex(), MaterialDialog.ListCallbackSingleChoice { dialog, _, which, _ ->
            viewModel.onAutoLockChanged(which, autoLockValues[which])
            dialog.dismiss()
            requireView().findViewById<SettingItemView>(R.id.auto_lock).setTextDescription(autoLock[which])
            // Returning true accepts the selection in the single-choice list.
            return@ListCallbackSingleChoice true
        })
    }

    /**
     * Positions are indices into the version-filtered lockAreas array, and they are passed to the
     * view model unchanged.
     */
    private fun showLockAreasDialog() {
        val title = getString(R.string.lock_areas_label)
        showChoiceDialog(title, lockAreas, privacySettings.lockArea(), MaterialDialog.ListCallbackSingleChoice { dialog, _, which, _ ->
            viewModel.onLockAreaChanged(which)
            dialog.dismiss()
            requireView().findViewById<SettingItemView>(R.id.lock_areas).setTextDescription(lockAreas[which])
            return@ListCallbackSingleChoice true
        })
    }

    /**
     * Each of these request helpers reuses the activity's current orientation; only
     * onConfigurationChanged passes a new one.
     */
    private fun requestRemovePasscode() {
        activity?.let {
            showSecureView(it.resources.configuration.orientation, PasswordRequestCode.REMOVE_PASSWORD_REQUEST_CODE)
        }
    }

    private fun requestChangePassword() {
        activity?.let {
            showSecureView(it.resources.configuration.orientation, PasswordRequestCode.CHANGE_PASSWORD_REQUEST_CODE)
        }
    }

    private fun requestCheckPassword() {
        activity?.let {
            showSecureView(it.resources.configuration.orientation, PasswordRequestCode.CHECK_PASSWORD_REQUEST_CODE)
        }
    }

    /**
     * Starts from the full lock_areas resource and keeps the entries the build's version type
     * allows; stored lock-area indices must fall within this shorter array.
     */
    private fun loadLockAreas(): Array<String> {
        return buildConfigInfoProvider.versionType.getAvailableLockAreas(resources.getStringArray(R.array.lock_areas))
    }

    /**
     * The disable-HTTP-requests row is shown only while HTTPS Everywhere is on, and its switch
     * reflects the stored disable-HTTP setting.
     */
    private fun updateHttpSettings() {
        requireView().findViewById<SettingItemView>(R.id.disable_http_requests_switch)
            .toggleVisible(privacySettings.getHttpsEverywhereEnabled())
        requireView().findViewById<SettingItemView>(R.id.disable_http_requests_switch)
            .isEnabled = privacySettings.getDisableHttpRequests()
    }

    /**
     * Once opted out, the row shows the completed title and is made inactive, so it stays visible
     * but cannot be used again.
     */
    private fun updateOptOutState() {
        if (preferences.isOptedOut()) {
            requireView().findViewById<SettingItemView>(R.id.opt_out)
                .setTitle(getString(R.string.settings_privacy_opt_out_completed_title))
            requireView().findViewById<SettingItemView>(R.id.opt_out).setActive(false)
        } else {
            requireView().findViewById<SettingItemView>(R.id.opt_out)
                .setTitle(getString(R.string.settings_privacy_opt_out_title))
            requireView().findViewById<SettingItemView>(R.id.opt_out).setActive(true)
        }
    }

    /**
     * Copies every stored flag into its row. It runs on each onStart, so changes made elsewhere
     * while the screen was stopped show up when it returns.
     */
    private fun updateSwitchStates() {
        requireView().findViewById<SettingItemView>(R.id.passcode).isEnabled = preferences.isPasscodeEnabled()
        // Must follow the passcode line, although updateFingerprintVisibility reads the passcode
        // flag from preferences and not from the row.
        updateFingerprintVisibility()

        //Privacy
        requireView().findViewById<SettingItemView>(R.id.do_not_track).isEnabled = privacySettings.isDoNotTrackEnabled()
        requireView().findViewById<SettingItemView>(R.id.clear_history_switch).isEnabled = preferences.shouldClearBrowsingHistoryOnExit
        requireView().findViewById<SettingItemView>(R.id.close_normal_tabs_switch).isEnabled = preferences.shouldCloseNormalTabsOnExit
        requireView().findViewById<SettingItemView>(R.id.close_all_private_tabs_switch).isEnabled = preferences.shouldClosePrivateTabsOnExit
        requireView().findViewById<SettingItemView>(R.id.clear_all_cookies_switch).isEnabled = preferences.shouldClearCookiesOnExit

        //GDPR Tools
        requireView().findViewById<SettingItemView>(R.id.personalized_ads).isEnabled = preferences.isPersonalizedAdsEnabled()
        requireView().findViewById<SettingItemView>(R.id.ux_improvement).isEnabled = preferences.isUxImprovementProgramEnabled()
        requireView().findViewById<SettingItemView>(R.id.crash_reporting).isEnabled = preferences.isCrashReportingEnabled()

        //HTTPS
        requireView().findViewById<SettingItemView>(R.id.https_everywhere_switch).isEnabled = privacySettings.getHttpsEverywhereEnabled()
        requireView().findViewById<SettingItemView>(R.id.disable_http_requests_switch).isEnabled = privacySettings.getDisableHttpRequests()
        requireView().findViewById<SettingItemView>(R.id.allow_screenshots_switch).isEnabled = privacySettings.isScreenshotsMakingAllowed()
        // Repeats the disable-HTTP switch value and also sets that row's visibility from HTTPS
        // Everywhere.
        updateHttpSettings()
    }

    private fun requestNewPasscode() {
        activity?.let {
            showSecureView(it.resources.configuration.orientation, PasswordRequestCode.NEW_PASSWORD_REQUEST_CODE)
        }
    }

    /**
     * The order matters: the passcode flag is stored before updateFingerprintVisibility, which
     * reads it from preferences to decide whether the fingerprint row appears.
     */
    protected fun handlePasswordEntered() {
        view?.findViewById<SettingItemView>(R.id.passcode)?.isEnabled = true
        setPasscodeSettingsVisible(true)
        preferences.setPasscodeEnabled(true)
        updateFingerprintVisibility()
    }

    /**
     * Mirror of handlePasswordEntered: it hides the passcode sub-settings, and with the stored
     * flag false the fingerprint row goes away.
     */
    protected fun handlePasswordRemoved() {
        view?.findViewById<SettingItemView>(R.id.passcode)?.isEnabled = false
        setPasscodeSettingsVisible(false)
        preferences.setPasscodeEnabled(false)
        updateFingerprintVisibility()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        // Registering with the fragment as lifecycle owner makes the dispatcher call the callback
        // only while the fragment is started and drop it when the fragment is destroyed.
        activity.onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * Every branch hands the decision to the view model, passing the row's isEnabled value at tap
     * time where the setting is a switch; results come back through the observables.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.passcode -> viewModel.onPasscodeClicked(requireView().findViewById<SettingItemView>(R.id.passcode)?.isEnabled ?: false)
            R.id.fingerprint -> viewModel.onFingerprintClicked(requireView().findViewById<SettingItemView>(R.id.fingerprint).isEnabled)
            R.id.change_password -> viewModel.onChangePasscodeClicked()
            R.id.lock_areas -> viewModel.onLockAreasClicked()
            R.id.auto_lock -> viewModel.onAutoLockClicked()
            R.id.do_not_track -> viewModel.onDoNotTrackClicked(requireView().findViewById<SettingItemView>(R.id.do_not_track)?.isEnabled ?: false)
            R.id.clear_cookies -> viewModel.onClearCookiesClicked()
            R.id.clear_history -> viewModel.onClearHistoryClicked()
            R.id.clear_cache -> viewModel.onClearCacheClicked()
            R.id.clear_all -> viewModel.onClearAllClicked()
            R.id.clear_history_switch -> viewModel.onClearBrowserHistoryChecked(
                requireView().findViewById<SettingItemView>(R.id.clear_history_switch).isEnabled
            )
            R.id.close_normal_tabs_switch -> viewModel.onCloseAllNormalTabsChecked(
                requireView().findViewById<SettingItemView>(R.id.close_normal_tabs_switch).isEnabled
            )
            R.id.close_all_private_tabs_switch -> viewModel.onCloseAllPrivateTabsChecked(
                requireView().findViewById<SettingItemView>(R.id.close_all_private_tabs_switch).isEnabled
            )
            R.id.clear_all_cookies_switch -> viewModel.onClearAllCookiesChecked(
                requireView().findViewById<SettingItemView>(R.id.clear_all_cookies_switch).isEnabled
            )
            R.id.gdpr_privacy_policy -> {
                viewModel.onPrivacyPolicyClicked()
            }
            R.id.personalized_ads -> viewModel.onPersonalizedAdsChanged(requireView().findViewById<SettingItemView>(R.id.personalized_ads).isEnabled)
            R.id.ux_improvement -> viewModel.onUxImprovementProgramChanged(requireView().findViewById<SettingItemView>(R.id.ux_improvement).isEnabled)
            R.id.crash_reporting -> viewModel.onCrashReportingChanged(requireView().findViewById<SettingItemView>(R.id.crash_reporting).isEnabled)
            R.id.opt_out -> viewModel.optOutFromEverything()
            R.id.https_everywhere_switch -> viewModel.onHttpsEverywhereChanged(requireView().findViewById<SettingItemView>(R.id.https_everywhere_switch).isEnabled)
            R.id.disable_http_requests_switch -> viewModel.onDisableHttpRequestsChanged(requireView().findViewById<SettingItemView>(R.id.disable_http_requests_switch).isEnabled)
            R.id.allow_screenshots_switch -> viewModel.onAllowScreenshotsClicked()
            // The only branch handled without the view model; the subclass decides how the screen
            // is opened.
            R.id.trustedWebsites -> showTrustedWebsitesFragment()
        }
    }

    /**
     * A visible secure view is rebuilt for the new orientation in the same request mode: the old
     * view is detached and a new one repeats, for example, the change-password request.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (secureView?.isVisible == true) {
            // Fallback request code if the secure view is gone meanwhile
            val requestCode = secureView?.requestCode ?: PasswordRequestCode.NONE
            showSecureView(newConfig.orientation, requestCode)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_privacy_settings, container, false)
    }

    /**
     * Called when a modal window closes; back handling is kept while the secure view is still
     * showing, because it still needs back to close.
     */
    fun onModalWindowHidden() {
        if (backPressedCallback.isEnabled && secureView?.isVisible != true) {
            backPressedCallback.isEnabled = false
        }
    }

    /**
     * setPasscodeSettingsVisible reads the passcode row that updateSwitchStates has just set, so
     * these calls must stay in this order; click listeners are set again on each start.
     */
    override fun onStart() {
        super.onStart()
        updateSwitchStates()
        updateOptOutState()
        setClickListeners()
        setGdprPolicyText()
        setPasscodeSettingsVisible(requireView().findViewById<SettingItemView>(R.id.passcode).isEnabled)
        // Event registration lasts only from onStart to onStop, so events are not delivered to
        // this fragment while it is stopped.
        EventDispatcher.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventDispatcher.unregister(this)
    }

    /**
     * Loads the label and value arrays here because the lateinit fields are read from onStart
     * onward.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.setTitle(R.string.privacy_name)
        lockAreas = loadLockAreas()
        autoLock = resources.getStringArray(R.array.auto_lock_strings)
        autoLockValues = resources.getIntArray(R.array.auto_lock_integer)
    }

    private fun setClickListeners() {
        requireView().findViewById<SettingItemView>(R.id.passcode).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.allow_screenshots_switch).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.fingerprint).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.change_password).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.lock_areas).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.auto_lock).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.clear_cookies).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.clear_history).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.clear_cache).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.clear_all).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.clear_history_switch).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.close_normal_tabs_switch).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.close_all_private_tabs_switch).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.clear_all_cookies_switch).setOnClickListener(this)
        // The privacy-policy entry is a plain TextView rather than a SettingItemView, but it uses
        // the same click handler.
        requireView().findViewById<TextView>(R.id.gdpr_privacy_policy).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.personalized_ads).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.ux_improvement).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.crash_reporting).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.do_not_track).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.opt_out).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.https_everywhere_switch).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.disable_http_requests_switch).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.trustedWebsites).setOnClickListener(this)
    }

    /**
     * The resource string holds HTML, which is converted to a Spanned so its markup is rendered.
     */
    private fun setGdprPolicyText() {
        requireView().findViewById<TextView>(R.id.gdpr_privacy_policy).setText(requireContext()
            .getString(R.string.settings_gdpr_privacy_policy).fromHtmlToSpanned())
    }

    /**
     * Any failure while building or showing the dialog is logged and swallowed instead of crashing
     * the settings screen.
     */
    private fun showHttpRequestsWarning() {
        try {
            MaterialDialog.Builder(requireContext())
                .title(R.string.title_warning)
                .content(R.string.dialog_content_disable_http_request_warning)
                .positiveText(R.string.ok)
                .show()
        } catch (exception: Exception) {
            // Crash reporting has its own try, so an error inside the logger cannot escape the
            // outer handler.
            try {
                Crashlytics.logException(exception)
            } catch (ignored: Exception) {
            }
            exception.printStackTrace()
        }
    }

    /**
     * Waits 500 ms so layout has finished, then looks the views up again because the fragment's
     * view may be gone by then.
     */
    fun scrollToHttpsSettings() {
        requireView().findViewById<ScrollView>(R.id.second_page_container).postDelayed({
            view?.findViewById<ScrollView>(R.id.second_page_container)?.let {
                val httpsSectionTopSeparator = view?.findViewById<View>(R.id.httpsSectionTopSeparator)
                // Scrolls to the bottom edge of the separator above the HTTPS section; if the
                // separator is missing, it scrolls to the top (0).
                it.smoothScrollTo(0, httpsSectionTopSeparator?.bottom ?: 0)
            }
        }, 500L)
    }

    /**
     * Every subscription goes into the caller's CompositeDisposable, so all of them end together
     * when the base fragment disposes it.
     */
    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)
        compositeDisposable.addAll(
            ActivityLifecycleNotifier.activityStatusSubject
                .observeOn(uiScheduler())
                .subscribe(Consumer<Int> {
                    if (it == 0)
                        updateFingerprintVisibility()
                }, Consumer<Throwable> { }),
            viewModel.changeLockAreaObservable.subscribe(Consumer {
                showLockAreasDialog()
            }),
            viewModel.changeAutoLockObservable.subscribe(Consumer {
                showAutoLockDialog()
            }),
            viewModel.clearCookiesClickObservable.subscribe(Consumer {
                showClearCookiesDialog()
            }),
            viewModel.clearHistoryClickObservable.subscribe(Consumer {
                showClearHistoryDialog()
            }),
            viewModel.clearCacheClickObservable.subscribe(Consumer {
                showClearCacheDialog()
            }),
            viewModel.clearAllClickObservable.subscribe(Consumer {
                showClearAllDialog()
            }),
            viewModel.optOutFromEverythingObservable.subscribe(Consumer {
                disablePersonalizationSwitches()
                updateOptOutState()
                (context as? FragmentActivity)?.toast(R.string.settings_privacy_opt_out_completed_title)
            }),
            viewModel.optOutChangedObservable.subscribe(Consumer {
                updateOptOutState()
            }),
            viewModel.httpsEverywhereChangedObservable.subscribe(Consumer {
                updateHttpSettings()
            }),
            viewModel.showDisableHttpRequestsWarningDialogObservable.subscribe(Consumer {
                showHttpRequestsWarning()
            }),
            viewModel.clearBrowserCacheObservable.subscribe(Consumer {
                // The emitted item clears the browser cache itself, using the fragment's context.
                it.clearBrowserCache(requireContext())
            }),
            viewModel.isScreenshotsMakingEnabledObservable.subscribe(Consumer {
                requireView().findViewById<SettingItemView>(R.id.allow_screenshots_switch).isEnabled = it
            }),
            viewModel.showDisabledScreenshotsWarningObservable.subscribe(Consumer {
                showScreenshotsWarning()
            }),
            viewModel.showPrivacyPolicyRelay.subscribe(Consumer {
                // Back handling is enabled before the subclass shows the modal, so the first back
                // press after that reaches the modal window.
                backPressedCallback.isEnabled = true
                showPrivacyPolicyModalWindow()
            }),
            viewModel.removePasscodeRelay.subscribe(Consumer {
                requestRemovePasscode()
            }),
            viewModel.newPasscodeRelay.subscribe(Consumer {
                requestNewPasscode()
            }),
            viewModel.changePasscodeRelay.subscribe(Consumer {
                requestChangePassword()
            }),
            viewModel.checkPasscodeRelay.subscribe(Consumer {
                requestCheckPassword()
            }),
            viewModel.handlePasswordRemovedRelay.subscribe(Consumer {
                handlePasswordRemoved()
            }),
            viewModel.handlePasswordEnteredRelay.subscribe(Consumer {
                handlePasswordEntered()
            }),
            viewModel.secureViewHiddenRelay.subscribe(Consumer {
                // The secure view has closed, so back handling returns to the system unless a
                // modal window is still shown.
                backPressedCallback.isEnabled = modalWindow?.isModalWindowShown() == true
            })
        )
    }

    /**
     * Same guard as showHttpRequestsWarning: any failure is logged and swallowed.
     */
    private fun showScreenshotsWarning() {
        try {
            MaterialDialog.Builder(requireContext())
                .title(R.string.title_warning)
                .content(R.string.core_privacy_settings_screenshots_switch_warning)
                .positiveText(R.string.ok)
                .show()
        } catch (exception: Exception) {
            try {
                Crashlytics.logException(exception)
            } catch (ignored: Exception) {
            }
            exception.printStackTrace()
        }
    }

    /**
     * Only the rows change; the stored values are left to the view model's opt-out handling.
     */
    private fun disablePersonalizationSwitches() {
        requireView().findViewById<SettingItemView>(R.id.personalized_ads).isEnabled = false
        requireView().findViewById<SettingItemView>(R.id.ux_improvement).isEnabled = false
        requireView().findViewById<SettingItemView>(R.id.crash_reporting).isEnabled = false
        requireView().findViewById<SettingItemView>(R.id.do_not_track).isEnabled = true
    }

    /**
     * The switch is set from privacySettings, but the row is visible only when a passcode is
     * stored and the device supports fingerprints.
     */
    private fun updateFingerprintVisibility() {
        requireView().findViewById<SettingItemView>(R.id.fingerprint).isEnabled = privacySettings.isFingerprintEnabled()
        if (preferences.isPasscodeEnabled() &&
            fingerprintManager.isFingerprintsSupported()
        ) {
            requireView().findViewById<SettingItemView>(R.id.fingerprint)?.visible()
        } else {
            requireView().findViewById<SettingItemView>(R.id.fingerprint)?.gone()
        }
    }

    /**
     * Same confirm-then-Snackbar pattern as the single clear dialogs, calling viewModel.clearAll.
     */
    private fun showClearAllDialog() {
        MaterialDialog.Builder(requireContext())
            .title(R.string.clear_all)
            .content(R.string.clear_all_description)
            .positiveText(R.string.ok)
            .negativeText(R.string.button_cancel)
            .onPositive { _, _ ->
                viewModel.clearAll()
                Snackbar.make(requireView().findViewById(R.id.settings_container), R.string.clear_all_success, Snackbar.LENGTH_SHORT).show()
            }.let {
                if (!(context as Activity).isFinishing) {
                    it.show()
                }
            }
    }

    /**
     * With the passcode on, it asks the view model to disable screenshots every time it is called,
     * including each onStart, and fills the lock-area and auto-lock descriptions from the stored
     * indices.
     */
    private fun setPasscodeSettingsVisible(passcodeEnabled: Boolean) {
        if (passcodeEnabled) {
            viewModel.disableMakingScreenshots()
            requireView().findViewById<SettingItemView>(R.id.change_password).visible()
            requireView().findViewById<SettingItemView>(R.id.lock_areas).visible()
            requireView().findViewById<SettingItemView>(R.id.lock_areas)
                .setTextDescription(lockAreas[preferences.getLockArea()])
            requireView().findViewById<SettingItemView>(R.id.auto_lock)
                .setTextDescription(autoLock[preferences.getAutoLockDelayNameIndex()])
            requireView().findViewById<SettingItemView>(R.id.auto_lock).visible()
        } else {
            requireView().findViewById<SettingItemView>(R.id.change_password).gone()
            requireView().findViewById<SettingItemView>(R.id.lock_areas).gone()
            requireView().findViewById<SettingItemView>(R.id.auto_lock).gone()
        }
    }

    /**
     * Preselects selectedIndex and colours the choice widgets with the theme's colorPrimary; any
     * failure while building or showing is logged instead of thrown.
     */
    private fun showChoiceDialog(title: String, items: Array<String>, selectedIndex: Int, choice: MaterialDialog.ListCallbackSingleChoice) {
        try {
            MaterialDialog.Builder(requireContext())
                .title(title)
                .items(*items)
                .widgetColor(requireContext().colorByIdentifier("colorPrimary"))
                .itemsCallbackSingleChoice(selectedIndex, choice)
                .let {
                    if (!(context as Activity).isFinishing) {
                        it.show()
                    }
                }
        } catch (exception: Exception) {
            try {
                Crashlytics.logException(exception)
            } catch (ignored: Exception) {
            }
            exception.printStackTrace()
        }
    }

    /**
     * Called for the trusted-websites row; the subclass decides how that screen is opened.
     */
    abstract fun showTrustedWebsitesFragment()

    /**
     * Called after the back callback has been enabled; the subclass decides how the privacy policy
     * is shown in a modal window.
     */
    abstract fun showPrivacyPolicyModalWindow()
}
