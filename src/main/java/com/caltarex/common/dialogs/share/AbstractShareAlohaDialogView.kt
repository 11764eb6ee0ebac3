/*
 * Shows a bottom sheet that invites the user to share a link, listing share targets from the
 * provider and reporting each user choice to the event logger. Subclasses supply the provider,
 * preferences and loggers. Callers set shareLink before a target is tapped, because it is
 * formatted into the shared message. Clicks from the destination icons and from the single share
 * button come back through the ShareClickListener methods. Each of these marks isDismissed and
 * closes the sheet, and every path except not now also stores completion in preferences. onDismiss
 * uses isDismissed and isRecreating so that the dismissed event is sent only when the sheet closes
 * for another reason.
 */
package com.caltarex.common.dialogs.share

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.caltarex.common.R
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.common.utils.IntentUtils
import com.caltarex.extensions.density
import com.caltarex.extensions.showAllowStateLoss
import com.caltarex.extensions.string
import com.caltarex.loggers.RemoteLogger
import com.caltarex.loggers.implmentation.ShareAlohaDialogEventLogger
import com.crashlytics.android.Crashlytics
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

@SuppressLint("ValidFragment")
abstract class AbstractShareAlohaDialogView : BottomSheetDialogFragment(), ShareClickListener {


    abstract val shareDestinationsProvider: ShareDestinationsProvider
    abstract val preferences: AlohaBrowserPreferences
    abstract val shareAlohaDialogEventLogger: ShareAlohaDialogEventLogger
    abstract val remoteLogger: RemoteLogger

    /**
     * Formatted into the share_aloha_with_friends template when a target is tapped, so an empty
     * value leaves the link out of the message.
     */
    var shareLink = ""


    fun addShareDestinations(layout: LinearLayout) {
        val context = context ?: return

        // Each destination icon is 43 by 43 density-scaled pixels with an end margin of 16.
        // Nothing is added when the fragment has no context.
        val params = LinearLayout.LayoutParams(context.density(43), context.density(43))
        params.marginEnd = context.density(16)

        val shareDestinations = shareDestinationsProvider.getShareDestinations()

        // The provider always appends MORE, so a size above 1 means at least one listed app is
        // installed: for example, two installed apps give three icons. With only MORE, a single
        // share button is shown instead, and it opens the same chooser.
        if (shareDestinations.size > 1) {
            shareDestinations.forEach {
                layout.addView(ShareDestinationView(context, it, this), params)
            }
        } else {
            layout.addView(ShareButton(context, this))
        }

    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Closes the sheet and shows it again so the layout is rebuilt for the new configuration,
        // and the flag keeps that close from being logged as a dismissal.
        isRecreating = true
        dismissAllowingStateLoss()
        fragmentManager?.showAllowStateLoss(this)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Runs once the dialog is displayed, when the bottom sheet container can be looked up.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface?) {

                try {
                    shareAlohaDialogEventLogger.sendShareAlohaDialogShownEvent()

                    val bottomSheetDialog = dialog as? BottomSheetDialog
                    val bottomSheet = bottomSheetDialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    if (bottomSheet != null) {

                        // Clears the container background so the inflated layout's own background
                        // shows through.
                        bottomSheet.setBackgroundColor(Color.TRANSPARENT)

                        // Opens the sheet fully and skips the collapsed state, so dragging down
                        // from expanded hides it instead of stopping halfway.
                        val behaviour = BottomSheetBehavior.from(bottomSheet)
                        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
                        behaviour.skipCollapsed = true
                    }

                } catch (e: Exception) {
                    // The error is reported and swallowed so the sheet still shows, and a failure
                    // inside the crash reporter itself is ignored too.
                    try {
                        Crashlytics.logException(e)
                    } catch (ex: Exception) {
                    }

                    e.printStackTrace()
                }

            }

        })

        return dialog
    }


    @SuppressLint("RestrictedApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps this fragment instance across activity recreation, so shareLink and the flags
        // survive the re-show done in onConfigurationChanged.
        retainInstance = true

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The navigation bar colour setter exists only from API 21, hence the version
                // check.
                context?.let { dialog?.window?.navigationBarColor = ContextCompat.getColor(it, R.color.white) }
            }
        } catch (e: Exception) {
            try {
                Crashlytics.logException(e)
            } catch (ex: Exception) {
            }

            e.printStackTrace()
        }

        // Layers the BottomSheetDialog style over the fragment's context so the inflated layout
        // picks up that theme.
        return inflater.cloneInContext(ContextThemeWrapper(context, R.style.BottomSheetDialog))?.inflate(R.layout.dialog_share_aloha, container, false)
    }


    // Set once the dialog is closed by a user action, so the dismissed event is sent only for other dismissals
    var isDismissed = false

    // Set while the sheet is closed only to be shown again after a configuration change
    private var isRecreating = false


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // The recreate close clears the flag and logs nothing. Otherwise the event is sent at most
        // once, and never after a button has already closed the sheet.
        if (isRecreating) {
            isRecreating = false
        } else if (!isDismissed) {
            isDismissed = true;
            shareAlohaDialogEventLogger.sendShareAlohaDialogDismissedEvent()
        }
    }


    override fun onNotNowClicked() {
        shareAlohaDialogEventLogger.sendShareAlohaNotNowClickedEvent()

        isDismissed = true
        dismissAllowingStateLoss()
    }


    override fun onShareDestinationClicked(shareDestination: ShareDestination) {
        // With no context the template is empty, so the message is empty too.
        val message = String.format(context?.string(R.string.share_aloha_with_friends) ?: "", shareLink)

        // MORE opens the system chooser with the message, and any other destination sends the
        // intent straight to its package.
        if (shareDestination.isApplicationSelector) {
            shareAlohaDialogEventLogger.sendShareAlohaMoreAppsIconClickedEvent()
            startActivity(Intent.createChooser(IntentUtils.sendIntent(message), getString(R.string.share)))
        } else {
            try {
                shareAlohaDialogEventLogger.sendShareAlohaAppIconClickedEvent("app_name", shareDestination.destinationName)
                startActivity(IntentUtils.sendIntentToApp(shareDestination.applicationPackageName, message))
            } catch (e: Exception) {
                // If the app cannot be started, the method returns early and the sheet stays open
                // with the preference unset, so the user can pick another target.
                remoteLogger.log(e)
                return
            }
        }

        // Reached only after an intent was started: the sheet closes without a dismissed event and
        // completion is stored.
        isDismissed = true
        dismissAllowingStateLoss()

        preferences.setShareAlohaWithFriendsComplete(true)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both buttons set isDismissed before closing, which is what keeps onDismiss from sending
        // its own event.
        view.findViewById<Button>(R.id.not_now_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onNotNowClicked()
            }
        })
        view.findViewById<ImageView>(R.id.close_dialog).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onCloseDialogClicked()
            }
        })

        val shareLayout = view.findViewById<LinearLayout>(R.id.share_layout)
        // Icons are added on every view creation, including the one after a configuration change.
        addShareDestinations(shareLayout)
    }


    /**
     * Unlike not now, closing with this button also stores completion, so the two close paths
     * differ in the logged event and in this preference write.
     */
    fun onCloseDialogClicked() {
        shareAlohaDialogEventLogger.sendShareAlohaCloseDialogClickedEvent()

        isDismissed = true
        dismissAllowingStateLoss()

        preferences.setShareAlohaWithFriendsComplete(true)
    }


}
