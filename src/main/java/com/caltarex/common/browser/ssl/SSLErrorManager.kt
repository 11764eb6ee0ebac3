/*
 * Shows an SSL error dialog and reports the user's choice to a ValueCallback, with true to proceed
 * and false to cancel. SslUtils writes the dialog body. Each button is given a small callback
 * class that forwards a fixed boolean, so the callback gets exactly one answer from whichever
 * button is pressed.
 */
package com.caltarex.common.browser.ssl

import android.net.http.SslError
import android.webkit.ValueCallback
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.R
import com.caltarex.common.browser.presentation.dialogpresenter.DialogPresenter
import com.caltarex.common.browser.presentation.dialogpresenter.present
import com.caltarex.di.StringProvider

class SSLErrorManager(
    private val dialogPresenter: DialogPresenter,
    private val sslUtils: SslUtils,
    private val stringProvider: StringProvider
) {

    fun onSslError(url: String, error: SslError, callback: ValueCallback<Boolean>) {
        val sslErrorString = sslUtils.convertSSLErrorToString(error, stringProvider)
        // Each builder method returns the same builder, so one nullable builder is carried through
        // the chain to present.
        dialogPresenter.createDialogBuilder()
            ?.title(stringProvider.getString(R.string.ssl_certificate_error_title))
            ?.content(sslErrorString)
            ?.positiveText(stringProvider.getString(R.string.ssl_error_dialog_positive_button))
            ?.negativeText(stringProvider.getString(R.string.button_cancel))
            ?.onPositive(PositiveButtonCallback(callback))
            ?.onNegative(NegativeButtonCallback(callback))
            .also {
                // When no builder is available the safe calls yield null, and the callback is
                // told to cancel at once.
                if (it == null) {
                    callback.onReceiveValue(false)
                }
            }?.present(dialogPresenter)
    }

    /**
     * Passes true, meaning the caller should go ahead despite the certificate error.
     */
    private class PositiveButtonCallback(private val callback: ValueCallback<Boolean>) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            callback.onReceiveValue(true)
        }
    }

    /**
     * Passes false, the same answer given when no builder exists.
     */
    private class NegativeButtonCallback(private val callback: ValueCallback<Boolean>) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            callback.onReceiveValue(false)
        }
    }
}
