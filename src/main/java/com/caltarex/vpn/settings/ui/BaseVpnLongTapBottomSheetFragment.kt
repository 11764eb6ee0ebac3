/*
 * A bottom sheet that hosts the VPN country list and stays fully expanded. Subclasses supply the
 * view model, the premium helper and the premium status. onViewCreated builds a CountryListView
 * from these and from the two subjects, then sizes it for the current orientation. Subscriptions
 * added to disposable are cleared on detach. A configuration change dismisses the sheet and shows
 * it again, so its layout is rebuilt for the new orientation.
 */
package com.caltarex.vpn.settings.ui

import android.content.res.Configuration
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.caltarex.common.settings.premium.PremiumSettingsHelper
import com.caltarex.extensions.compatStatusBarHeight
import com.caltarex.extensions.density
import com.caltarex.extensions.displayHeight
import com.caltarex.extensions.orientation
import com.caltarex.extensions.showAllowStateLoss
import com.caltarex.vpn.R
import com.caltarex.vpn.settings.countrylist.CountryListView
import com.caltarex.vpn.settings.viewmodel.VpnServerLocationViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

abstract class BaseVpnLongTapBottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Handed to CountryListView in onViewCreated. A PublishSubject delivers only events emitted
     * after a subscriber attaches, so subscribe before the view is created.
     */
    val showBuySubscriptionScreenSubject = PublishSubject.create<Unit>()
    /**
     * Also handed to CountryListView. It emits Unit with no country data, so listeners cannot
     * learn the choice from the event itself.
     */
    val countrySelectedSubject = PublishSubject.create<Unit>()

    /**
     * clear() in onDetach disposes the held subscriptions but leaves the container usable if the
     * fragment is attached again.
     */
    val disposable = CompositeDisposable()

    abstract fun getVpnServerLocationViewModel(): VpnServerLocationViewModel
    abstract fun isPremiumUser(): Boolean
    abstract fun getPremiumSettingsHelper(): PremiumSettingsHelper

    /**
     * Dismissing and re-showing the same fragment recreates its dialog and view, so onViewCreated
     * recomputes the list height for the new orientation. Both calls allow state loss, so they do
     * not throw when state is already saved.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismissAllowingStateLoss()
        fragmentManager?.showAllowStateLoss(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Runs once the dialog is shown, so that its design_bottom_sheet container can be found.
        // STATE_EXPANDED with isHideable false keeps the sheet from opening collapsed or being
        // dragged away.
        dialog.setOnShowListener { _ ->
            val bottomSheetDialog = dialog as? BottomSheetDialog
            bottomSheetDialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                BottomSheetBehavior.from(it).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    isHideable = false
                }
            }
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clones the inflater with the BottomSheetDialog style, so the layout takes that theme
        // rather than the host activity's theme.
        return inflater
            .cloneInContext(ContextThemeWrapper(context, R.style.BottomSheetDialog))
            ?.inflate(R.layout.vpn_long_tap_bottom_sheet_dialog, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        disposable.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context

        val countryListView = CountryListView(context, getVpnServerLocationViewModel(), getPremiumSettingsHelper(), showBuySubscriptionScreenSubject, countrySelectedSubject)

        // Everything below, including the list, the click listener and the premium star, is
        // skipped when the fragment has no activity.
        activity?.let { activity ->
            val layoutParams: FrameLayout.LayoutParams =
                if (activity.orientation() == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait, the list fills its container.
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                } else {
                    // In landscape, the height is the display height minus the status bar height
                    // and density(63). For example, if density(63) gives 189 on a 1080 px display
                    // with a 72 px status bar, the height is 1080 - 72 - 189 = 819.
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        activity.displayHeight() - activity.compatStatusBarHeight() - activity.density(63)
                    )
                }
            // The view with id recycler_view is a FrameLayout container here, and the list is
            // added into it as a child.
            val frameLayout = view.findViewById<FrameLayout>(R.id.recycler_view)
            frameLayout.addView(countryListView, layoutParams)
            // This fragment is the listener, but onClick is not defined in this abstract class, so
            // each subclass must handle the click.
            view.findViewById<View>(R.id.open_vpn_settings).setOnClickListener(this)
            // Premium users get a star icon at the end of the servers title.
            if (isPremiumUser()) {
                val vpnServerTitle = view.findViewById<TextView>(R.id.vpn_servers_title)
                vpnServerTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_orange_star, 0)
            }
        }
    }
}
