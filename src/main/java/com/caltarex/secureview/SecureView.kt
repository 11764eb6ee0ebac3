/*
 * Hosts a passcode keypad over the screen and runs one of four flows picked by requestCode:
 * setting a new code, changing it, removing it, or checking it. Every keypad press arrives in
 * onKeyboardButtonClicked and is routed to the matching verify or confirm step. Those steps
 * compare the entry with the stored passcode and spend retry attempts through the privacy
 * settings. On success they notify the checked listener and hide the view. When attempts run out,
 * the keys are locked and a one-second handler loop shows the wait until show runs again.
 * Fingerprint auth runs alongside for the check and remove flows and stops on hide, error,
 * dismissal or detach.
 */
package com.caltarex.secureview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.common.utils.ActivityLifecycleNotifier
import com.caltarex.common.utils.uiScheduler
import com.caltarex.extensions.gone
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.extensions.vibrate
import com.caltarex.extensions.visible
import com.caltarex.fingerprint.Fingerprint
import com.caltarex.fingerprint.FingerprintDelegate
import com.caltarex.loggers.RemoteLogger
import com.caltarex.passcodeview.OnKeyboardButtonClicked
import com.caltarex.passcodeview.PasscodeView
import com.caltarex.passcodeview.PasscodeViewModel
import com.caltarex.passcodeview.R
import com.crashlytics.android.Crashlytics
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicInteger

/**
 * Custom view to show our password settings.
 * Show this view, enter or set new password and catch event when password checks, success or not.
 */

@SuppressLint("ViewConstructor")
class SecureView
/**
 * The view model and the wrong-passcode listener are passed in rather than built here; the factory
 * hands the same view model to every view it creates.
 */
constructor(context: Context,
                     private val preferences: AlohaBrowserPreferences,
                     private val fingerprint: Fingerprint,
                     private val privacySettings: PrivacySettings,
                     private val remoteLogger: RemoteLogger,
                     private val passcodeViewModel: PasscodeViewModel,
                     private var wrongPasswordEnterListener: WrongPasswordEnterListener?) : FrameLayout(context),
  OnKeyboardButtonClicked,
  FingerprintDialogDismissable, FingerprintDelegate {

  // Bound to the main looper, so the countdown is posted to and removed from the UI thread.
  private val handler = Handler(Looper.getMainLooper())
  // Read from preferences on each access, so a passcode saved or cleared during a flow is used by
  // the next comparison.
  private val currentPassword: String
    get() = preferences.getPasscode()
  // Holds the first entry during new-passcode setup until the confirming entry arrives; null or
  // empty means the first entry is still awaited.
  private var tempPassword: String? = null

  // Chooses which flow keypad presses go to. It also changes internally: a correct current code in
  // the change flow switches it to the new-passcode flow.
  @PasswordRequestCode
  var requestCode: Int = 0
  // Kept so the countdown can call show again with the same prompt once the lockout ends.
  @StringRes
  private var helperText: Int = 0

  var securityLevel: Int = 0
  private var passcodeView: PasscodeView? = null
  // Per-instance flag; setSecureViewShown copies it into the companion's globalShown.
  private var shown: Boolean = false

  private var fingerprintDialog: FingerprintDialog? = null
  // Stops a second fingerprint session from starting while one is already running.
  private var fingerprintAuthActive: Boolean = false
  private var activityStatusSubscription: Disposable? = null
  // Fingerprint failures left before the session is stopped; reset to 3 at each start.
  private val fingerprintErrorCount = AtomicInteger(FINGERPRINT_ERROR_COUNT)


  // No-op default, so a checked listener exists until a caller sets one.
  var emptyListener: OnPasswordCheckedListener = object : OnPasswordCheckedListener {
    override fun onPasswordCheckedSuccess(forType: Int) {}
  }

  private var passwordCheckedListener: OnPasswordCheckedListener? = emptyListener


  // Posted every second while a lockout lasts; it reschedules itself through updateRetryCountdown.
  private val retryRunnable = object : Runnable {
    override fun run() {
      updateRetryCountdown()
    }
  }

  val isVisible: Boolean
    get() = visibility == View.VISIBLE

  // Clickable, so taps on the overlay are consumed here instead of reaching the views beneath it.
  init {
    isClickable = true
    recreatePasscodeView(context)
    observeActivityStatus()
  }

  private fun setSecureViewShown(value: Boolean) {
    this.shown = value
    globalShown = value
  }

  // Clears the old keypad's callback before removing it, so the old view no longer routes presses
  // here. Then it adds a fresh full-size keypad bound to the same view model.
  private fun recreatePasscodeView(context: Context) {
    passcodeView?.onKeyboardButtonClicked = null
    passcodeView.removeFromSuperview()
    passcodeView = PasscodeView(context, passcodeViewModel)
    passcodeView?.onKeyboardButtonClicked = this@SecureView
    passcodeView?.run {
      setBackgroundColor(ContextCompat.getColor(context, R.color.secure_background))
    }
    addView(passcodeView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
  }

  // Returns true while attempts remain, telling the caller to show the wrong-password text. At
  // zero it locks the keys and starts the countdown instead, returning false. The external
  // listener is told in both cases.
  private fun handleWrongPasscode(): Boolean {
    if (privacySettings.getRetryEnterPasswordAttempts() > 0) {
      wrongPasswordEnterListener?.onWrongPasscodeEtered()
      return true
    }

    passcodeViewModel.lockClickButtons()
    updateRetryCountdown()

    wrongPasswordEnterListener?.onWrongPasscodeEtered()
    return false
  }

  // Shows the remaining time and re-posts itself after 1000 ms. Once the time reaches 0, it ends
  // the loop and calls show with the saved requestCode and helperText, which unlocks the keys if
  // the settings allow entry.
  private fun updateRetryCountdown() {
    val remainTime = privacySettings.getRetryEnterPasswordRemainTime()
    if (remainTime > 0) {
      passcodeViewModel.setWrongText(context.getString(R.string.attempts_ended_timer, remainTime))
      handler.postDelayed(retryRunnable, 1000)
      return
    }
    handler.removeCallbacks(retryRunnable)
    show(requestCode, helperText)
  }

  // Does nothing while the view is fully transparent, for example after requestCheckPassword(0f).
  // The dialog appears after a 100 ms post, while the sensor starts at once. Any exception is
  // logged and swallowed.
  private fun startFingerprintAuth() {
    if (alpha <= 0.0f) {
      return
    }
    try {
      if (!fingerprintAuthActive && shown && canUseFingerprint()) {
        fingerprintErrorCount.set(FINGERPRINT_ERROR_COUNT)
        fingerprintDialog = FingerprintDialog(context).also {
          it.delegate = this
        }
        postDelayed({
          fingerprintDialog?.show()
        }, 100)
        fingerprint.startAuth(this)
        fingerprintAuthActive = true
      }
    } catch (e: Exception) {
      try {
        Crashlytics.logException(e)
      } catch (ignored: Exception) {
      }

      e.printStackTrace()
    }
  }

  // Called from hide, detach and the fingerprint callbacks, so it must work when no dialog exists;
  // the null-safe dismiss covers that.
  private fun stopFingerprintAuth() {
    fingerprintDialog?.dismiss()
    fingerprintDialog = null

    fingerprint.stopAuth()
    fingerprintAuthActive = false
  }

  // Acts only while the view is shown. Status 0 refocuses the keypad and starts fingerprint auth,
  // status 1 stops it, and other values are ignored. Stream errors go to the remote logger.
  private fun observeActivityStatus() {
    activityStatusSubscription = ActivityLifecycleNotifier.activityStatusSubject
      .observeOn(uiScheduler())
      .subscribe(Consumer { status ->
        if (!shown) {
          return@Consumer
        }
        if (status != null && status == 0) {
          passcodeView?.requestViewFocus()
          startFingerprintAuth()
        } else if (status != null && status == 1) {
          stopFingerprintAuth()
        }
      }, Consumer { e -> remoteLogger.nonFatalCrash(e) })
  }

  // First step of the change flow. It waits for 4 digits; a match switches requestCode to the
  // new-passcode flow, so the next presses go to confirmNewPasscode. A miss spends one attempt.
  // The entry is cleared either way.
  private fun verifyCurrentPasscode() {
    if (passcodeViewModel.getEnteredPasscodeLength() < 4) {
      return
    }
    val enteredPasscodeString = passcodeViewModel.enteredPasscodeString
    if (currentPassword == enteredPasscodeString) {
      passcodeViewModel.setHelperText(R.string.enter_new_passcode)
      requestCode = PasswordRequestCode.NEW_PASSWORD_REQUEST_CODE
    } else {
      privacySettings.decrementAttempts()
      if (handleWrongPasscode()) {
        passcodeViewModel.setWrongText(context.getString(R.string.wrong_password, privacySettings.getRetryEnterPasswordAttempts()))
      }
    }
    passcodeViewModel.resetEnteredPasscode()
  }

  // A match sets the stored passcode to the empty string and resets the attempt count, then
  // notifies and hides.
  private fun verifyPasscodeForRemoval() {
    if (passcodeViewModel.getEnteredPasscodeLength() < 4) {
      return
    }
    val enteredPasscodeString = passcodeViewModel.enteredPasscodeString
    if (currentPassword == enteredPasscodeString) {
      preferences.setPasscode("")
      privacySettings.setRetryEnterPasswordAttempts()
      passwordCheckedListener?.onPasswordCheckedSuccess(requestCode)
      hide()
    } else {
      privacySettings.decrementAttempts()
      if (handleWrongPasscode()) {
        passcodeViewModel.setWrongText(context.getString(R.string.wrong_password, privacySettings.getRetryEnterPasswordAttempts()))
      }
      passcodeViewModel.resetEnteredPasscode()
    }
  }

  // Fades to alpha 0 over 300 ms, or at once. The view is marked gone and the input cleared only
  // when the animation ends. The error text, countdown and fingerprint session are cleared
  // immediately.
  @JvmOverloads
  fun hide(withAnimation: Boolean = false) {
    ViewCompat
      .animate(this)
      .alpha(0f)
      .setDuration((if (withAnimation) 300 else 0).toLong())
      .withEndAction {
        gone()
        passcodeViewModel.resetEnteredPasscode()
        tempPassword = null
      }
      .start()
    passcodeViewModel.setWrongText("")
    handler.removeCallbacks(retryRunnable)
    stopFingerprintAuth()
  }

  // Setup takes two entries. The first 4-digit entry goes into tempPassword; a matching second
  // entry is saved and resets the attempts. A mismatch discards both and starts over with a
  // snackbar: 1234 then 1243 returns to the enter-new prompt.
  private fun confirmNewPasscode() {
    if (passcodeViewModel.getEnteredPasscodeLength() < 4) {
      return
    }

    val enteredPasscodeString = passcodeViewModel.enteredPasscodeString
    if (TextUtils.isEmpty(tempPassword)) {
      tempPassword = enteredPasscodeString
      passcodeViewModel.setHelperText(R.string.confirm_new_passcode)
      passcodeViewModel.resetEnteredPasscode()
    } else if (!TextUtils.isEmpty(tempPassword) && tempPassword == enteredPasscodeString) {
      preferences.setPasscode(enteredPasscodeString)
      tempPassword = null
      privacySettings.updateLastTimePasswordEnter()
      privacySettings.setRetryEnterPasswordAttempts()
      passwordCheckedListener?.onPasswordCheckedSuccess(requestCode)
      hide()
    } else {
      passcodeViewModel.setHelperText(R.string.enter_new_passcode)
      tempPassword = null
      passcodeViewModel.resetEnteredPasscode()
      Snackbar.make(this, R.string.password_not_match, Snackbar.LENGTH_LONG).show()
    }
  }

  // Works like removal, except a match keeps the stored passcode and records the time of entry.
  private fun verifyPasscodeForCheck() {
    if (passcodeViewModel.getEnteredPasscodeLength() < 4) {
      return
    }
    if (currentPassword == passcodeViewModel.enteredPasscodeString) {
      privacySettings.updateLastTimePasswordEnter()
      privacySettings.setRetryEnterPasswordAttempts()
      passwordCheckedListener?.onPasswordCheckedSuccess(requestCode)
      hide()
    } else {
      privacySettings.decrementAttempts()
      if (handleWrongPasscode()) {
        passcodeViewModel.setWrongText(context.getString(R.string.wrong_password, privacySettings.getRetryEnterPasswordAttempts()))
      }
      passcodeViewModel.resetEnteredPasscode()
    }
  }

  // Rebuilds the keypad so it uses resources for the current configuration.
  fun notifyConfigurationChanged() {
    recreatePasscodeView(context)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    recreatePasscodeView(context)
  }

  // Drops both listeners and stops the countdown, the subscription and fingerprint auth.
  // wrongPasswordEnterListener has no setter, so this instance stops reporting wrong entries for
  // good.
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    passwordCheckedListener = null
    wrongPasswordEnterListener = null
    handler.removeCallbacks(retryRunnable)

    if (activityStatusSubscription != null && !activityStatusSubscription!!.isDisposed) {
      activityStatusSubscription!!.dispose()
    }

    stopFingerprintAuth()
  }

  override fun onFingerprintAuthError() {
    stopFingerprintAuth()
  }

  override fun onFingerprintButtonClicked() {
    startFingerprintAuth()
  }

  // Treated as a correct passcode for the current flow; in the remove flow it also clears the
  // stored passcode.
  override fun onFingerprintConfirmed() {
    stopFingerprintAuth()
    if (requestCode == PasswordRequestCode.REMOVE_PASSWORD_REQUEST_CODE) {
      preferences.setPasscode("")
    }
    privacySettings.updateLastTimePasswordEnter()
    privacySettings.setRetryEnterPasswordAttempts()
    passwordCheckedListener?.onPasswordCheckedSuccess(requestCode)
    hide()
  }

  override fun onFingerprintDialogDismissed() {
    stopFingerprintAuth()
  }

  // Each failed read vibrates for 50 ms and marks the dialog. The third failure takes the counter
  // from 3 to 0 and stops the session.
  override fun onFingerprintError() {
    context.vibrate(50)
    fingerprintDialog?.setErrorState()
    if (fingerprintErrorCount.decrementAndGet() == 0) {
      stopFingerprintAuth()
    }
  }

  // The pressed number is not used; each flow reads the entered digits from the view model.
  // Unknown codes are ignored.
  override fun onKeyboardButtonClicked(number: Int?) {
    when (requestCode) {
      PasswordRequestCode.NEW_PASSWORD_REQUEST_CODE -> confirmNewPasscode()
      PasswordRequestCode.REMOVE_PASSWORD_REQUEST_CODE -> verifyPasscodeForRemoval()
      PasswordRequestCode.CHANGE_PASSWORD_REQUEST_CODE -> verifyCurrentPasscode()
      PasswordRequestCode.CHECK_PASSWORD_REQUEST_CODE -> verifyPasscodeForCheck()
    }
  }

  /**
   * Show this view and request current password, then set new password
   */
  fun requestChangePassword() {
    show(PasswordRequestCode.CHANGE_PASSWORD_REQUEST_CODE, R.string.enter_current_passcode)
  }

  /**
   * Show this view and request current password, then catch event when check complete.
   */
  fun requestCheckPassword(alpha: Float = 1f) {
    show(PasswordRequestCode.CHECK_PASSWORD_REQUEST_CODE, R.string.enter_current_passcode, alpha)
  }

  /**
   * Show this view and set new password.
   */
  fun requestNewPassword() {
    show(PasswordRequestCode.NEW_PASSWORD_REQUEST_CODE, R.string.enter_new_passcode)
  }

  /**
   * Show this view and remove old password.
   */
  fun requestRemovePassword() {
    show(PasswordRequestCode.REMOVE_PASSWORD_REQUEST_CODE, R.string.enter_current_passcode)
  }

  /**
   * Set listener to catch password correct event during check or remove.
   *
   * @param onCheckPasswordAction listener of password checked event.
   */
  fun setOnPasswordCheckedAction(onCheckPasswordAction: OnPasswordCheckedListener?) {
    // Also resets the prompt to enter-current, replacing whatever show set.
    passcodeViewModel.setHelperText(R.string.enter_current_passcode)
    passwordCheckedListener = onCheckPasswordAction
  }

  // Hiding by any route clears the shown flags. Making the view visible does not set them; only
  // show(requestCode, ...) does.
  override fun setVisibility(visibility: Int) {
    super.setVisibility(visibility)
    if (visibility != View.VISIBLE) {
      setSecureViewShown(false)
    }
  }

  // When entry is locked, the keys stay disabled and the countdown starts right away; otherwise
  // the prompt is set and the keys unlocked. requestCode is assigned before canUseFingerprint
  // because that check reads it. An alpha of 0 shows the view invisibly and skips the fingerprint
  // start.
  fun show(@PasswordRequestCode requestCode: Int, @StringRes helperText: Int, alpha: Float = 1f) {

    this.helperText = helperText
    if (!privacySettings.canEnterPassword()) {
      passcodeViewModel.lockClickButtons()
      handler.post(retryRunnable)
    } else {
      passcodeViewModel.setHelperText(this.helperText);
      passcodeViewModel.unlockClickButtons()
    }

    this.requestCode = requestCode
    setAlpha(alpha)
    visible()
    setSecureViewShown(true)

    if (canUseFingerprint()) {
      passcodeViewModel.setFingerprintButtonVisible(true)
      if (!fingerprintAuthActive && alpha > 0.0f) {
        startFingerprintAuth()
      }
    } else {
      passcodeViewModel.setFingerprintButtonVisible(false)
    }
  }

  // Only fades in to full alpha; it leaves visibility, requestCode and fingerprint state
  // unchanged.
  fun showAnimated() {
    ViewCompat
      .animate(this)
      .alpha(1f)
      .setDuration(300)
      .start()
  }

  // Needs API 23 or higher, sensor support and the user setting. The new and change flows always
  // require typing the code.
  private fun canUseFingerprint(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            fingerprint.isFingerprintsSupported() &&
            privacySettings.isFingerprintEnabled &&
            requestCode != PasswordRequestCode.NEW_PASSWORD_REQUEST_CODE &&
            requestCode != PasswordRequestCode.CHANGE_PASSWORD_REQUEST_CODE
  }

  // Only makes the view visible; unlike the overload, it sets no flow and leaves the shown flags
  // alone.
  fun show() {
    visible()
  }

  companion object {
    /**
     * Process-wide copy of the last shown state written by any instance, readable without a view
     * reference.
     */
    @JvmField
    public var globalShown: Boolean = false

    public fun setGlobalShown(globalShown: Boolean) {
      this@Companion.globalShown = globalShown
    }

    val isShown: Boolean
      get() = globalShown

    public fun dispatchMainActivityDestroyed() {
      setGlobalShown(false)
    }

    private const val FINGERPRINT_ERROR_COUNT = 3
  }
}
