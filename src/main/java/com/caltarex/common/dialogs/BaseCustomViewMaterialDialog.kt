/*
 * Base for dialogs that wrap a content view supplied by a subclass in a MaterialDialog. Subclasses
 * configure builder, then show() builds and displays the dialog and stores it in dialog. cancel()
 * and dismiss() act on that stored dialog and do nothing while it is null, which holds until
 * show() first succeeds. Exceptions thrown while showing or cancelling are logged to Crashlytics
 * and printed, not rethrown.
 */
package com.caltarex.common.dialogs

import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.extensions.safeDismiss
import com.crashlytics.android.Crashlytics
import unnamed.LazyFactory

abstract class BaseCustomViewMaterialDialog(val context: Context) {

    private val dialogViewDelegate = LazyFactory.lazy { dialogContentView }

    val builder = MaterialDialog.Builder(context)
    var dialog: MaterialDialog? = null

    val dialogView by dialogViewDelegate

    abstract val dialogContentView: View

    fun cancel() {
        try {
            dialog?.cancel()
        } catch (exception: Exception) {
            // The inner try keeps a failure of the logging itself from escaping cancel().
            try {
                Crashlytics.logException(exception)
            } catch (e: Exception) {
                //ignore
            }
            exception.printStackTrace()
        }

    }

    open fun dismiss() {
        dialog?.safeDismiss()
    }

    open fun show() {
        try {
            dialog = builder.show()
        } catch (exception: Exception) {
            try {
                Crashlytics.logException(exception)
            } catch (e: Exception) {
                //ignore
            }
            exception.printStackTrace()
        }

    }

}
