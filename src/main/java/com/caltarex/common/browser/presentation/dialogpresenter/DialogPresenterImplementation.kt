/*
 * Every call goes through the global dialogPresenter activity. With none set, both builders come
 * back null and presentDialog does nothing. A dialog is also not shown while that activity is
 * finishing.
 */
package com.caltarex.common.browser.presentation.dialogpresenter

import com.afollestad.materialdialogs.MaterialDialog
import com.thanosfisherman.mayi.MayI

class DialogPresenterImplementation : DialogPresenter {
    override fun createDialogBuilder(): MaterialDialog.Builder? {
        return dialogPresenter?.let { MaterialDialog.Builder(it) }
    }

    override fun createMayI(): MayI? {
        return dialogPresenter?.let { MayI.withActivity(it) }
    }

    override fun presentDialog(dialogBuilder: MaterialDialog.Builder) {
        dialogPresenter?.let {
            if (!it.isFinishing) {
                dialogBuilder.show()
            }
        }
    }
}
