/*
 * Creates SecureView instances for activities. All of them share one PasscodeViewModel and use
 * this factory as their wrong-passcode listener. The factory forwards each event to whatever
 * external listener is set at that moment.
 */
package com.caltarex.secureview

import android.content.Context
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.settings.PrivacySettings
import com.caltarex.fingerprint.Fingerprint
import com.caltarex.loggers.RemoteLogger
import com.caltarex.passcodeview.PasscodeViewModel
import com.ioc.Dependency
import javax.inject.Singleton

@Dependency
@Singleton
class SecureViewFactory
constructor(
        private val preferences: AlohaBrowserPreferences,
        private val fingerprint: Fingerprint,
        private val privacySettings: PrivacySettings,
        private val remoteLogger: RemoteLogger) : WrongPasswordEnterListener {
  private val passcodeViewModel = PasscodeViewModel()
  var externalWrongPasswordEnterListener: WrongPasswordEnterListener? = null

  fun createSecureView(activityContext: Context): SecureView {
    return SecureView(activityContext, preferences, fingerprint, privacySettings,
      remoteLogger, passcodeViewModel, this)
  }

  // Forwarding at call time lets the external listener change without recreating views.
  override fun onWrongPasscodeEtered() {
    externalWrongPasswordEnterListener?.onWrongPasscodeEtered()
  }

  // Resets the view model shared by every view made here.
  fun resetViewModel() {
    passcodeViewModel.reset()
  }
}
