/*
 * Builds a material confirmation dialog with exit and cancel buttons and a custom content view
 * holding a "don't ask again" checkbox. Tapping exit first sets shouldShowExitConfirmation in
 * preferences, but only if that box is checked. It then calls the listener given to
 * setOnExitClickListener. That listener must be set before the user taps exit, or the tap does
 * nothing further.
 */
package com.caltarex.browser.lite.presentation.base.dialog

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import com.caltarex.browser.lite.R
import com.caltarex.common.dialogs.BaseCustomViewMaterialDialog
import com.caltarex.common.preferences.AlohaBrowserPreferences

/**
 * Asks before leaving the app. With "don't ask again" checked, later exits go by the
 * press-twice toast instead of this dialog.
 */
class FinishApplicationConfirmationDialog(activity: Activity, private val preferences: AlohaBrowserPreferences) :
    BaseCustomViewMaterialDialog(activity) {

    /**
     * Null until setOnExitClickListener runs; the positive button skips it safely through the null
     * check.
     */
    private var onExitClickListener: (() -> Unit)? = null

    /**
     * Lazy, so the layout is inflated from the dialog's context only when first read.
     */
    override val dialogContentView: View by lazy { View.inflate(context, R.layout.dialog_exit_confirmation, null) }

    init {
        builder.title(R.string.exit_confirmation_title)
            .customView(dialogView, false)
            .positiveText(R.string.exit)
            .negativeText(R.string.button_cancel)
            .onPositive { _, _ ->
                if (dialogView.findViewById<CheckBox>(R.id.dont_ask_again).isChecked) {
                    preferences.shouldShowExitConfirmation = true
                }
                onExitClickListener?.invoke()
            }
    }

    /**
     * Replaces any earlier listener; only the last one set is called on exit.
     */
    fun setOnExitClickListener(listener: () -> Unit) {
        onExitClickListener = listener
    }
}
