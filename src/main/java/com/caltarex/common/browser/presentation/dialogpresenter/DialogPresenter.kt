/*
 * Builds a dialog builder and a MayI permission helper, both nullable, and presents a finished
 * builder.
 */
package com.caltarex.common.browser.presentation.dialogpresenter

import com.afollestad.materialdialogs.MaterialDialog
import com.thanosfisherman.mayi.MayI

interface DialogPresenter {
    fun createDialogBuilder(): MaterialDialog.Builder?
    fun createMayI(): MayI?
    fun presentDialog(dialogBuilder: MaterialDialog.Builder)
}
