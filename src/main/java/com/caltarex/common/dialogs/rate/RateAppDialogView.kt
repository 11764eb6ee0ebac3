/*
 * Builds a rating prompt on a material dialog with a custom layout, and reports its display, rate
 * and cancel outcomes to the event logger. The displayed event is sent when the object is
 * constructed, not when the dialog is shown. The rate button clears shouldSendCancelEvent before
 * anything else happens, so a dismissal after rating is not logged as a cancel, while any other
 * dismissal is. The header image depends on orientation and is rechecked through
 * onConfigurationChanged.
 */
package com.caltarex.common.dialogs.rate

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.R
import com.caltarex.common.dialogs.BaseCustomViewMaterialDialog
import com.caltarex.common.utils.IntentUtils
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.toggleVisible
import com.caltarex.loggers.implmentation.PopupRateAppEventLogger

class RateAppDialogView(context: Context, val rateAppLink: String, val popupRateAppEventLogger: PopupRateAppEventLogger) : BaseCustomViewMaterialDialog(context) {


    /**
     * Stays true unless the rate button is pressed, and the dismiss listener reads it to decide
     * whether to log a cancel.
     */
    var shouldSendCancelEvent = true


    init {
        builder.customView(dialogView, false)
                .dismissListener(object : DialogInterface.OnDismissListener {

                    override fun onDismiss(di: DialogInterface?) {
                        if (shouldSendCancelEvent) {
                            popupRateAppEventLogger.sendPopupRateAppCancelEvent()
                        }
                    }
                })
                .positiveText(R.string.rate_five_stars)
                .positiveColor(Color.parseColor("#4a90e2"))
                .negativeText(R.string.not_now)
                .negativeColorRes(R.color.colorTextGray)
                .onPositive(object : MaterialDialog.SingleButtonCallback {

                    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                        shouldSendCancelEvent = false
                        popupRateAppEventLogger.sendPopupRateAppRateAppEvent()
                        IntentUtils.openAppRating(context, rateAppLink)
                    }

                })

        popupRateAppEventLogger.sendPopupRateAppDisplayedEvent()

        updateImageVisibility()
    }


    fun updateImageVisibility() {
        val image = dialogView.findViewById<View>(R.id.image)
        // The image's visibility follows the dialog view's orientation, so it is shown in portrait
        // and not otherwise.
        image.toggleVisible(dialogView.isPortrait())
    }


    @get:SuppressLint("InflateParams")
    override val dialogContentView: View
        get() = LayoutInflater.from(context).inflate(R.layout.dialog_rate_app, null)


    fun onConfigurationChanged() {
        updateImageVisibility()
    }


}
