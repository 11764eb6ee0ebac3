/*
 * Shows the trusted-website list from the view model, with an empty-state panel whose constraints
 * switch between portrait and landscape sets. A delete tap in a row is passed to the view model,
 * and the fragment opens a confirmation dialog only when the observed deleteTrustedWebsite stream
 * emits. Confirming removes the matching row from the adapter and shows the empty panel once no
 * rows remain.
 */
package com.caltarex.privacysetttings.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.common.view.BaseFragment
import com.caltarex.extensions.gone
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.visible
import com.caltarex.privacysetttings.R
import com.caltarex.privacysetttings.data.TrustedWebsiteItemModel
import com.caltarex.privacysetttings.list.trustedwebsites.TrustedWebsitesRenderer
import com.caltarex.privacysetttings.viewmodel.TrustedWebsitesViewModel
import com.caltarex.rendererrecyclerview.RendererRecyclerViewAdapter
import com.crashlytics.android.Crashlytics

abstract class AbstractTrustedWebsitesFragment : BaseFragment() {

    abstract val viewModel: TrustedWebsitesViewModel

    /**
     * Portrait constraints are cloned from the inflated empty view and landscape constraints from
     * a separate layout, both in updateConstraintSets.
     */
    private val portraitConstraints = ConstraintSet()
    private val landscapeConstraints = ConstraintSet()

    private val adapter = RendererRecyclerViewAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trusted_websites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.setTitle(R.string.settings_trusted_websites_title)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Constraint sets must be cloned before updateLayoutOrientation applies one of them.
        updateConstraintSets()
        updateLayoutOrientation(!requireContext().isPortrait)
        setupRecyclerView()
        observeDeleteRequests()
        updateEmptyState()
    }

    private fun updateConstraintSets() {
        portraitConstraints.clone(requireView().findViewById<ConstraintLayout>(R.id.empty_view))
        landscapeConstraints.clone(requireView().findViewById<ConstraintLayout>(R.id.empty_view).context, R.layout.include_trusted_websites_empty_view_land)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape, including undefined, picks the portrait
        // constraints.
        updateLayoutOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    private fun updateEmptyState() {
        val trustedWebsites = viewModel.getTrustedWebsitesList()
        // An empty list shows the placeholder and leaves the adapter untouched; otherwise the
        // placeholder is hidden and the list goes to the adapter.
        if (trustedWebsites.isEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.empty_view).visible()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.empty_view).gone()
            adapter.setItems(trustedWebsites)
        }
    }

    private fun updateLayoutOrientation(isLandscape: Boolean) {
        // Left-aligned subtitle in landscape, centred in portrait; the safe call skips layouts
        // without a subtitle.
        requireView().findViewById<TextView>(R.id.subtitle)?.gravity = if (isLandscape) Gravity.START else Gravity.CENTER_HORIZONTAL

        val transition = ChangeBounds().apply {
            // A 1 ms ChangeBounds makes the constraint swap look immediate while still going
            // through TransitionManager.
            duration = 1
        }
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.empty_view), transition)

        (if (isLandscape) landscapeConstraints else portraitConstraints).applyTo(requireView().findViewById<ConstraintLayout>(R.id.empty_view))
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.trustedWebsitesRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        // The row callback only notifies the view model; the actual removal waits for the dialog
        // confirmation.
        adapter.registerRendererIfNotRegistered(TrustedWebsitesRenderer(0, requireContext()) { trustedWebsiteModel ->
            viewModel.deleteTrustedWebsite(trustedWebsiteModel)
        })
        requireView().findViewById<RecyclerView>(R.id.trustedWebsitesRecyclerView).adapter = adapter
    }

    private fun observeDeleteRequests() {
        // Observes with the view lifecycle owner, so callbacks stop once the fragment's view is
        // destroyed.
        viewModel.deleteTrustedWebsite.observe(viewLifecycleOwner, Observer { trustedWebsiteModel ->
            showRemoveDialog(trustedWebsiteModel)
        })
    }

    private fun showRemoveDialog(trustedWebsiteModel: TrustedWebsiteItemModel) {
        // Skipped when the fragment has no context, so a late emission shows no dialog.
        context?.let { context ->
            MaterialDialog.Builder(context)
                .title(R.string.trusted_websites_remove_dialog_title)
                .content(context.getString(R.string.trusted_websites_remove_dialog_content, trustedWebsiteModel.trustedWebsiteEntity.host))
                .positiveText(R.string.trusted_websites_remove_dialog_remove_button)
                .negativeText(R.string.button_cancel)
                .onPositive { _, _ ->
                    removeItem(trustedWebsiteModel)
                }
                .show()
        }
    }

    private fun removeItem(trustedWebsiteModel: TrustedWebsiteItemModel) {
        try {
            // Matches by entity rather than by model instance; the cast expects every adapter item
            // to be a TrustedWebsiteItemModel, and a failed cast lands in the catch below.
            val modelIndex = adapter.getAllItems().indexOfFirst { model ->
                (model as TrustedWebsiteItemModel).trustedWebsiteEntity == trustedWebsiteModel.trustedWebsiteEntity
            }
            // -1 means the row is already gone, e.g. after a second confirmation for the same
            // site, so nothing is removed.
            if (modelIndex >= 0)
                adapter.removeItem(modelIndex)
            // Checked after removal, so deleting the last row reveals the empty panel.
            if (adapter.itemCount == 0) {
                requireView().findViewById<ConstraintLayout>(R.id.empty_view).visible()
            }
        } catch (e: Exception) {
            // Errors from the crash reporter are swallowed so logging never rethrows, and the
            // stack trace is printed in either case.
            try {
                Crashlytics.logException(e)
            } catch (e: Exception) {
                // do nothing
            }
            e.printStackTrace()
        }
    }
}
