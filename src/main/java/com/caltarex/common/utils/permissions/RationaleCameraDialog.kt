/*
 * Shows a camera-access dialog whose positive button opens the app's settings page, and catches
 * any exception from building or showing it so the caller never sees it.
 */
package com.caltarex.common.utils.permissions

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.R
import com.caltarex.common.utils.IntentUtils
import com.crashlytics.android.Crashlytics

object RationaleCameraDialog {
    fun onNegative(context: Context) {
        try {
            MaterialDialog.Builder(context)
                    .title(R.string.camera_access)
                    .content(R.string.camera_access_description)
                    .positiveText(R.string.open_settings)
                    .negativeText(R.string.button_cancel)
                    .onPositive { _, _ -> IntentUtils.startInstalledAppDetailsActivity(context) }
                    .show()
        } catch (e: Exception) {
            // Reporting is wrapped on its own so a failing Crashlytics call cannot stop the stack
            // trace from being printed.
            try {
                Crashlytics.logException(e)
            } catch (e2: Exception) {
            }
            e.printStackTrace()
        }
    }
}
