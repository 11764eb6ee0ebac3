/*
 * Shows a bottom-sheet dialog in which the user browses folders through a supplied view model and
 * picks one. The companion's showFolderPickerDialog gives the fragment its view model, root
 * folder, exclusions, labels and callback before the fragment is shown. Once the view exists,
 * onViewCreated builds the list, wires the buttons and header, observes the view model's LiveData
 * and asks it to load the current folder. Each emission redraws the list or the empty message and
 * enables or disables the choose button. Choosing a folder, by button or by tapping an item
 * without subfolders, runs the callback and then dismisses the dialog.
 */
package com.caltarex.folderpicker

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.caltarex.extensions.density
import com.caltarex.extensions.displayHeight
import com.caltarex.extensions.gone
import com.caltarex.extensions.showAllowStateLoss
import com.caltarex.extensions.visible
import com.caltarex.folderpicker.data.FolderModel
import com.caltarex.folderpicker.list.FoldersAdapter
import com.caltarex.folderpicker.list.FoldersListView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlin.math.min

class FolderChooserDialogFragment<T : FolderModel> : BottomSheetDialogFragment(),
    FoldersAdapter.ItemClickListener<T>, View.OnClickListener {

    /**
     * Called by chooseFolder just before dismissal; when null, choosing only closes the dialog.
     */
    var onFolderChosen: ((T) -> Unit)? = null
    private lateinit var foldersListView: FoldersListView<T>
    /**
     * Set only by showFolderPickerDialog, so an instance the system recreates leaves it
     * uninitialized, which onViewCreated and onDestroyView check.
     */
    lateinit var viewModel: AbstractFolderChooserViewModel<T>
    /**
     * Placeholder label, replaced by the companion before the view is created and applied in
     * onViewCreated.
     */
    private var chooseButtonText = "Choose"
    private var defaultChooserTitle = ""

    private fun showFolderContents(
        currentDestination: T,
        folderContents: List<T>,
        canNavigateUp: Boolean,
        canChooseCurrentDestination: Boolean,
    ) {
        // The list is shown and the message hidden first, so a non-empty result undoes an earlier
        // empty one.
        foldersListView.show(currentDestination, folderContents, canNavigateUp)
        foldersListView.visible()
        requireView().findViewById<TextView>(R.id.no_directories).gone()
        // An empty folder swaps the list for the no-subdirectories message.
        if (folderContents.isEmpty()) {
            foldersListView.gone()
            requireView().findViewById<TextView>(R.id.no_directories).visible()
            requireView().findViewById<TextView>(R.id.no_directories)
                .setText(R.string.no_subdirectories)
        }

        // Background and enabled state follow the same flag, so the button never looks active
        // while disabled.
        if (canChooseCurrentDestination) {
            requireView().findViewById<Button>(R.id.ok_button)
                .setBackgroundResource(R.drawable.button_background_select_accent)
        } else {
            requireView().findViewById<Button>(R.id.ok_button)
                .setBackgroundResource(R.drawable.button_background_select_disabled)
        }
        requireView().findViewById<Button>(R.id.ok_button).isEnabled =
            canChooseCurrentDestination
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Picks the folder currently being browsed, not a list item.
            R.id.ok_button -> chooseFolder(viewModel.currentFolder)
            R.id.cancel_button -> dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Attached before the dialog is shown, so it runs on the first show.
        dialog.setOnShowListener(BottomSheetShowListener(dialog))

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Cloning the inflater with this themed context makes the layout inflate with the
        // BottomSheetDialog style.
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.BottomSheetDialog)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)

        return localInflater?.inflate(R.layout.folder_picker_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Skipped for a recreated instance, whose view model was never set.
        if (this::viewModel.isInitialized) viewModel.onDestroy()
    }

    override fun onItemClicked(item: T) {
        // Folders with subfolders open in place; any other item is chosen at once.
        if (item.hasSubfolders) {
            viewModel.loadFolderContents(item)
        } else {
            chooseFolder(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system has no view model or callback, so it is closed.
        if (!this::viewModel.isInitialized) {
            dismissAllowingStateLoss()
            return
        }

        requireView().findViewById<Button>(R.id.ok_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener(this)

        // Built in code and inserted at index 0 of listRootLayout, so it sits beneath that
        // layout's other children, at density(230) high.
        foldersListView = FoldersListView(requireContext(), null)
        foldersListView.setDefaultChooserTitle(defaultChooserTitle)
        requireView().findViewById<FrameLayout>(R.id.listRootLayout)
            .addView(
                foldersListView, 0,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    requireContext().density(230)
                )
            )
        foldersListView.setOnItemClickListener(this)
        foldersListView.setHeaderClickListener { viewModel.navigateUp() }

        requireView().findViewById<Button>(R.id.ok_button).text = chooseButtonText

        // Every emission redraws the view from the folder, its contents and the two flags.
        viewModel.currentFolderLiveData.observe(this, Observer {
            showFolderContents(
                it.folder,
                it.folderContents,
                it.canNavigateUp,
                it.canChooseCurrentDestination
            )
        })
        // Uses the default argument, currentFolder, which is the root folder on first show.
        viewModel.loadFolderContents()
    }

    private fun chooseFolder(folder: T) {
        onFolderChosen?.invoke(folder)
        dismissAllowingStateLoss()
    }

    // Expands the bottom sheet once shown and keeps it from being swiped away
    private class BottomSheetShowListener(private val dialog: Dialog) : DialogInterface.OnShowListener {
        override fun onShow(di: DialogInterface?) {
            (dialog as? BottomSheetDialog)?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let { bottomSheet ->
                BottomSheetBehavior.from(bottomSheet).apply {
                    // Peek height is density(490) capped at the display height; if density(490)
                    // gave 1470 on a 1280-tall display, the peek would be 1280.
                    peekHeight = min(bottomSheet.density(490), bottomSheet.displayHeight())
                    state = BottomSheetBehavior.STATE_EXPANDED
                    isHideable = false
                }
            }
        }
    }

    companion object {
        fun <T : FolderModel> showFolderPickerDialog(
            activity: FragmentActivity,
            viewModel: AbstractFolderChooserViewModel<T>,
            rootFolder: T,
            excludedItems : List<T> = listOf(),
            chooseButtonText: String,
            defaultChooserTitle: String,
            onFolderChosen: (T) -> Unit
        ) {
            // All fields are set before showing, so onViewCreated finds the view model initialized
            // and currentFolder set to rootFolder.
            val dialog = FolderChooserDialogFragment<T>().apply {
                this.viewModel = viewModel
                this.viewModel.excludedItems = excludedItems
                this.viewModel.currentFolder = rootFolder
                this.onFolderChosen = onFolderChosen
                this.chooseButtonText = chooseButtonText
                this.defaultChooserTitle = defaultChooserTitle
            }
            activity.supportFragmentManager.showAllowStateLoss(dialog)
        }
    }
}
