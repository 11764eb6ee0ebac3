/*
 * Handles the negative button by cancelling the auth callback and then dismissing the dialog
 * itself.
 */
package com.caltarex.common.browser.auth

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class CancelCallback(private val callback: HttpAuthCallback) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        callback.cancel()
        dialog.dismiss()
    }
}
