/*
 * Holds the process-wide host activity used by DialogPresenterImplementation, plus a builder
 * extension that hands showing to a presenter.
 */
@file:JvmName("DialogPresenterKt")

package com.caltarex.common.browser.presentation.dialogpresenter

import android.annotation.SuppressLint
import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog

@SuppressLint("StaticFieldLeak")
var dialogPresenter: Activity? = null

fun MaterialDialog.Builder.present(dialogPresenter: DialogPresenter) {
    dialogPresenter.presentDialog(this)
}
