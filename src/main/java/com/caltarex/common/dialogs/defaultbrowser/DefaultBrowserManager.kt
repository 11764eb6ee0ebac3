/*
 * Connects DefaultBrowserHelper to an AppCompatActivity by implementing its DefaultSetupCallback
 * with a custom toast and MaterialDialogs. Only one dialog is held in resetDialog: each new dialog
 * cancels the previous one before replacing it, and onActivityPaused cancels it. Both dialogs
 * clear the sent-to-settings preference when declined, so a later check will not treat the refusal
 * as a finished reset.
 */
package com.caltarex.common.dialogs.defaultbrowser

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.R
import com.caltarex.common.extensions.safePostEvent
import com.caltarex.common.preferences.AlohaBrowserPreferences
import java.util.Locale

class DefaultBrowserManager(
        val preferences: AlohaBrowserPreferences,
        val defaultBrowserHelper: DefaultBrowserHelper
) : SpeedDialDefaultBrowser {

    private var resetDialog: MaterialDialog? = null

    override fun determineIfDefaultBrowser(defaultStateCallback: (isDefaultBrowser: Boolean) -> Unit) {
        defaultBrowserHelper.determineIfDefaultBrowser(defaultStateCallback)
    }

    fun onActivityPaused() {
        // Cancels the dialog but leaves the field set; the next dialog call cancels it again
        // before replacing it.
        resetDialog?.cancel()
    }

    override fun setupDefaultBrowser(activity: AppCompatActivity) {
        defaultBrowserHelper.setupDefaultBrowser(object : DefaultBrowserHelper.DefaultSetupCallback {

            override fun provideActivityContext(): Activity = activity

            override fun showDescriptionToast() {
                // Inflated with a null parent because the view is handed to a Toast rather than
                // attached to a layout.
                val toastContent = LayoutInflater.from(activity)
                        .inflate(R.layout.toast_set_default_assist, null)

                toastContent.apply {
                    val textView = findViewById<TextView>(R.id.toast_text_view)
                    val drawable = ContextCompat.getDrawable(activity, R.drawable.logo_small)
                    val dimensionOffset = activity.resources.getDimensionPixelOffset(R.dimen.toast_icon_side)

                    // setCompoundDrawables draws with the drawable's current bounds, so they must
                    // be set here. Using toast_icon_side for both sides keeps the logo square.
                    drawable?.setBounds(0, 0, dimensionOffset, dimensionOffset)
                    textView.setCompoundDrawables(drawable, null, null, null)
                    textView.text = activity.getString(R.string.set_default_choose_aloha)
                }

                Toast(activity).apply {
                    setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
                    duration = Toast.LENGTH_LONG
                    view = toastContent

                    show()
                }
            }

            override fun showResetCompletedDialog() {
                // A finishing activity should not host a new dialog, so nothing is shown and the
                // preference is left unchanged.
                if (activity.isFinishing) {
                    return
                }

                resetDialog?.cancel()

                resetDialog = MaterialDialog.Builder(activity)
                        .title(R.string.set_default_browser)
                        .content(R.string.set_default_available)
                        .positiveText(R.string.set_default_continue)
                        .negativeText(R.string.set_default_dialog_negative)
                        .onPositive { _, _ -> safePostEvent("set_default_browser") }
                        .onNegative { _, _ -> preferences.setUserSentToSettingsToResetDefaultBrowser(false) }
                        .show()
            }

            override fun showResetDialogWithCallback(currentDefaultBrowserName: String?, callback: () -> Unit) {
                if (activity.isFinishing) {
                    return
                }

                // The current default's app name is filled into the set_default_reset string using
                // the default locale.
                val content = String.format(Locale.getDefault(), activity.getString(R.string.set_default_reset), currentDefaultBrowserName)

                resetDialog?.cancel()

                resetDialog = MaterialDialog.Builder(activity)
                        .title(R.string.set_default_browser)
                        .content(content)
                        .positiveText(R.string.settings_name)
                        .negativeText(R.string.set_default_dialog_negative)
                        .onPositive { _, _ -> callback() }
                        .onNegative { _, _ -> preferences.setUserSentToSettingsToResetDefaultBrowser(false) }
                        .show()
            }
        })
    }
}
