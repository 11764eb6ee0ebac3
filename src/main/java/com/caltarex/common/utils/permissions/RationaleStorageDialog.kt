/*
 * Builds storage-access dialogs. onNegative explains the denial, offers the app's settings page
 * and runs the optional onCancel on cancel. show appears before the system permission prompt and
 * drives the PermissionToken: the positive button continues the request and the other paths skip
 * it. Both show the dialog only while the Activity is not finishing.
 */
package com.caltarex.common.utils.permissions

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.R
import com.caltarex.common.utils.IntentUtils
import com.thanosfisherman.mayi.PermissionToken

object RationaleStorageDialog {
    fun onNegative(context: Context, onCancel: Runnable?, @StringRes stringResId: Int = -1) {
        // -1 means no custom text, so the default description is used; any other value is taken as
        // a string resource.
        val contentResId = if (stringResId == -1) R.string.write_external_permission_settings_description else stringResId
        val builder = MaterialDialog.Builder(context)
                .title(R.string.storage_access)
                .content(contentResId)
                .positiveText(R.string.open_settings)
                .negativeText(R.string.button_cancel)
                .onPositive { _, _ -> IntentUtils.startInstalledAppDetailsActivity(context) }
                .onNegative { _, _ ->
                    if (onCancel != null) {
                        onCancel.run()
                    }
                }
        // The context must be an Activity; any other Context makes this cast throw.
        if (!(context as Activity).isFinishing) {
            builder.show()
        }
    }

    @JvmOverloads
    fun show(context: Context,
             token: PermissionToken, onCancel: Runnable? = null,
            @StringRes stringResId: Int = R.string.write_external_permission_settings_description) {
        val builder = MaterialDialog.Builder(context)
                .title(R.string.storage_access)
                .content(stringResId)
                .positiveText(R.string.ok)
                .negativeText(R.string.button_cancel)
                .onPositive { _, _ -> token.continuePermissionRequest() }
                .dismissListener { _ -> token.skipPermissionRequest() }
                .onNegative { _, _ ->
                    token.skipPermissionRequest()
                    if (onCancel != null) {
                        onCancel.run()
                    }
                }
        if (!(context as Activity).isFinishing) {
            builder.show()
        }
    }
}
