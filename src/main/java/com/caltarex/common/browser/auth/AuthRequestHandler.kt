/*
 * Shows a login dialog for an HTTP authentication request and reports the outcome to an
 * HttpAuthCallback. processAuthRequest builds the dialog through the DialogPresenter. OK runs
 * submitCredentials, which checks both fields before proceeding, while Cancel goes through
 * CancelCallback.
 */
package com.caltarex.common.browser.auth

import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.R
import com.caltarex.common.browser.presentation.dialogpresenter.DialogPresenter
import com.caltarex.common.browser.presentation.dialogpresenter.present
import com.caltarex.common.utils.ValidationUtils
import com.google.android.material.textfield.TextInputLayout

class AuthRequestHandler(private val dialogPresenter: DialogPresenter) {

    fun processAuthRequest(callback: HttpAuthCallback) {
        dialogPresenter.createDialogBuilder()
                ?.title(R.string.login)
                ?.customView(R.layout.auth_dialog, true)
                ?.positiveText(R.string.ok)
                ?.negativeText(R.string.button_cancel)
                ?.autoDismiss(false)
                ?.canceledOnTouchOutside(false)
                ?.onPositive { dialog, _ -> submitCredentials(dialog, callback) }
                ?.onNegative(CancelCallback(callback))
                .also { dialog ->
                    if (dialog == null) callback.cancel()
                }
                ?.present(dialogPresenter)
    }

    private fun submitCredentials(dialog: MaterialDialog, callback: HttpAuthCallback) {
        // Without a custom view, nothing happens and the dialog stays open.
        val dialogView = dialog.customView ?: return
        val usernameInput = dialogView.findViewById<TextInputLayout>(R.id.input_layout_username)

        if (!ValidationUtils.validateEmpty(usernameInput, R.string.username_empty_error)) {
            return
        }

        val passwordInput = dialogView.findViewById<TextInputLayout>(R.id.input_layout_password)
        if (!ValidationUtils.validateEmpty(passwordInput, R.string.password_empty_error)) {
            return
        }

        val username = usernameInput.editText?.text?.toString()
        val password = passwordInput.editText?.text?.toString()
        // The callback proceeds and the dialog closes only when both texts are present.
        if (username != null && password != null) {
            callback.proceed(username, password)
            dialog.dismiss()
        }
    }
}
