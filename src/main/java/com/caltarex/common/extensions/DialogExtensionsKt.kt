/*
 * Null-tolerant dismiss for MaterialDialog and plain Dialog with identical bodies: nothing happens
 * unless the dialog exists and is showing, and a failing dismiss is reported to Crashlytics, whose
 * own failures are ignored, and then printed.
 */
package com.caltarex.common.extensions

import android.app.Dialog
import com.afollestad.materialdialogs.MaterialDialog
import com.crashlytics.android.Crashlytics

fun MaterialDialog?.safeDismiss() {
    if (this != null && isShowing) {
        try {
            dismiss()
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e: Exception) {
            }
            e.printStackTrace()
        }
    }
}

fun Dialog?.safeDismiss() {
    if (this != null && isShowing) {
        try {
            dismiss()
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (e: Exception) {
            }
            e.printStackTrace()
        }
    }
}
