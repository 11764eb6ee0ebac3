/*
 * Runs a full-screen, non-cancellable password dialog whose content is a secure view made by a
 * factory. On first show, onCreate resets the factory's view model, then adds a new view, asks it
 * to check the password and registers this dialog for its success. Success reports the stored
 * scope to the completed callback and dismisses. Dismissal removes the view and clears both
 * callbacks. Back reports a failure action chosen by scope but does not close the dialog.
 */
package com.caltarex.secureview

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import com.caltarex.extensions.removeFromSuperview
import com.caltarex.passcodeview.R

class SecureDialog(context: Context,
                   private val secureViewFactory: SecureViewFactory)
	: Dialog(context, R.style.SecureDialogTheme), OnPasswordCheckedListener {
	/**
	 * Reported to the completed callback on success, and it picks the failure action on back.
	 */
	var currentSecurityScope: Int = 10001

	var completedCallback: AuthorizationCompletedCallback? = null
	var failedCallback: AuthorizationFailedCallback? = null

	private var secureView: SecureView? = null

	private lateinit var dialogView: FrameLayout

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		requestWindowFeature(Window.FEATURE_NO_TITLE)

		dialogView = FrameLayout(context)

		setContentView(dialogView)

		window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		setCancelable(false)

		secureViewFactory.resetViewModel()

		attachSecureView()
	}

	fun attachSecureView() {
		secureView = secureViewFactory.createSecureView(context)
		dialogView.addView(secureView)

		secureView?.requestCheckPassword()
		secureView?.setOnPasswordCheckedAction(this)
	}

	fun detachSecureView() {
		secureView?.setOnPasswordCheckedAction(null)
		secureView.removeFromSuperview()
		secureView = null
	}


	override fun onPasswordCheckedSuccess(forType: Int) {
		completedCallback?.onAuthorizationCompleted(currentSecurityScope)
		// The empty listener stops a second success from being reported before dismissal finishes.
		secureView?.setOnPasswordCheckedAction( secureView?.emptyListener)

		dismiss()
	}

	fun show(securityScope: Int,
	         completedCallback: AuthorizationCompletedCallback?,
	         failedCallback: AuthorizationFailedCallback?) {

		super.show()

		// These are set after super.show(), so while onCreate runs during the first show, the
		// scope and callbacks still hold their earlier values.
		this.currentSecurityScope = securityScope

		this.completedCallback = completedCallback
		this.failedCallback = failedCallback
	}

	override fun dismiss() {
		super.dismiss()

		detachSecureView()
		completedCallback = null
		failedCallback = null
	}

	@SuppressLint("SwitchIntDef")
	override fun onBackPressed() {
		// Scopes 10002 and 10007 report a different failure action than all others
		when (currentSecurityScope) {
			10002,
			10007 ->
				failedCallback?.onAuthorizationFailed(10006)
			else ->
				failedCallback?.onAuthorizationFailed(10005)
		}

		// The dialog stays showing with its view attached, but further successes are no longer
		// reported.
		secureView?.setOnPasswordCheckedAction( secureView?.emptyListener)

		completedCallback = null
		failedCallback = null
	}

	fun onConfigurationChanged(newConfig: Configuration) {
		// Writes the new orientation into the context's resources before the view is notified, and
		// the view is only notified while the dialog is showing.
		context.resources.configuration.orientation = newConfig.orientation

		if (isShowing) {
			secureView?.notifyConfigurationChanged()
		}
	}
}
