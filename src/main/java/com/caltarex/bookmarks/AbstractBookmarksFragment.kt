/*
 * Base screen for browsing a folder tree of bookmarks. It shows the current folder in a paged
 * list, turns view-model streams into list changes, and sends list clicks, drags and toolbar
 * actions back to the view model. It also offers context menus and dialogs to edit, rename, delete
 * and move entries, and imports or exports bookmarks once storage permission is granted. The
 * current folder is held on the BookmarksViewModel class, not on an instance, and is shared state.
 * It decides whether back presses go to the view model and whether an empty folder keeps its go-up
 * row. Dialog fields are kept so the lifecycle callbacks can dismiss them.
 */
package com.caltarex.bookmarks

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.GravityCompat
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.room.RoomDatabase
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.afollestad.materialdialogs.MaterialDialog
import com.caltarex.bookmarks.folderpicker.NewBookmarkFolderPickerDialog
import com.caltarex.bookmarks.importer.BookmarksExportPathProvider
import com.caltarex.bookmarks.importer.BookmarksWriter
import com.caltarex.common.extensions.addTo
import com.caltarex.common.extensions.isEmpty
import com.caltarex.common.extensions.isNotValidFolderName
import com.caltarex.common.extensions.safeDismiss
import com.caltarex.common.utils.EndlessRecyclerListener
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.ValidationUtils
import com.caltarex.common.utils.permissions.RationaleStorageDialog
import com.caltarex.common.view.BaseFragment
import com.caltarex.di.LocalizedApplicationContextProvider
import com.caltarex.di.StringProvider
import com.caltarex.extensions.density
import com.caltarex.extensions.gone
import com.caltarex.extensions.isPortrait
import com.caltarex.extensions.showKeyboard
import com.caltarex.extensions.visible
import com.crashlytics.android.Crashlytics
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder
import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog
import com.github.rubensousa.bottomsheetbuilder.items.BottomSheetMenuItem
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.thanosfisherman.mayi.MayI
import com.thanosfisherman.mayi.PermissionBean
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import kotlinx.android.synthetic.main.fragment_bookmarks.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Concrete subclasses supply the abstract dependencies below. Because the class implements
 * EndlessRecyclerListener, the list's paging calls onLoadMore here.
 */
abstract class AbstractBookmarksFragment : BaseFragment(), EndlessRecyclerListener {

    abstract val viewModel: BookmarksViewModel
    abstract val applicationContextProvider: LocalizedApplicationContextProvider
    abstract val stringProvider: StringProvider
    abstract val bookmarksRepository: BookmarksRepository
    /**
     * Receives the bookmark the user picks, just before this screen pops itself off the navigation
     * stack.
     */
    abstract val delegate: BookmarksDelegate
    /**
     * Passed only to the edit dialog, which is given it through setDatabase.
     */
    abstract val database: RoomDatabase
    abstract val bookmarksExportPathProvider: BookmarksExportPathProvider

    /**
     * Held so that onDestroy can dismiss the context menu and the edit dialog if they are still
     * open.
     */
    private var bottomSheetDialog: BottomSheetMenuDialog? = null
    private var addBookmarkDialog: AddBookmarkDialogView? = null

    /**
     * The three folder dialogs are dismissed in onPause, while the import progress dialog lives
     * until onDestroy.
     */
    private var addFolderDialog: MaterialDialog? = null
    private var renameFolderDialog: MaterialDialog? = null
    private var deleteFolderDialog: MaterialDialog? = null
    private var importProgressDialog: MaterialDialog? = null

    /**
     * Filled once in prepareEmptyViewConstraints: the portrait set is copied from the inflated
     * empty_view, and the landscape set comes from a separate layout. updateLayoutForOrientation
     * swaps between them.
     */
    private val portraitConstraints = ConstraintSet()
    private val landscapeConstraints = ConstraintSet()

    /**
     * While enabled, it takes back presses away from default handling and gives them to the view
     * model. It is enabled only when a current folder is set, so at the root level back leaves the
     * screen.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.onBackPressed()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment is passed as lifecycle owner, so the dispatcher uses the callback only
        // while the fragment is started and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the list's scroll paging reach onLoadMore.
        bookmarks_list_view.setEndlessRecyclerListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
        // Must run before the first updateLayoutForOrientation call, which applies these
        // constraint sets to empty_view.
        prepareEmptyViewConstraints()
        observeCurrentFolder()
        viewModel.loadBookmarks()
        // Set at once from the shared current folder, because the LiveData observer above gets its
        // first value only after the fragment reaches the started state.
        onBackPressedCallback.isEnabled = BookmarksViewModel.currentFolder != null
        updateLayoutForOrientation(!requireContext().isPortrait)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_bookmarks, container, false)

    /**
     * Dismisses the dialogs that survive onPause, so none stays attached to a window that is going
     * away.
     */
    override fun onDestroy() {
        super.onDestroy()
        bottomSheetDialog?.safeDismiss()
        addBookmarkDialog?.dismiss()
        importProgressDialog?.safeDismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore(page: Int) {
        viewModel.loadMore(page)
    }

    /**
     * Folder dialogs are closed on every pause, so text typed into them is dropped.
     */
    override fun onPause() {
        super.onPause()
        addFolderDialog?.safeDismiss()
        renameFolderDialog?.safeDismiss()
        deleteFolderDialog?.safeDismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only ORIENTATION_LANDSCAPE counts as landscape here. Any other value, including
        // undefined, gets the portrait constraints.
        updateLayoutForOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the import chooser's request code is handled. The result code is not checked, and a
        // missing intent or URI is simply ignored.
        if (requestCode == PICK_BOOKMARKS_FILE_REQUEST_CODE) {
            data?.data?.let { filePath -> viewModel.importBookmarksFromFile(filePath) }
        }
    }

    override fun onNavigationToolbarIconClicked() {
        findNavController().popBackStack()
    }

    override fun subscribeToObservables(compositeDisposable: CompositeDisposable) {
        super.subscribeToObservables(compositeDisposable)
        // Every subscription is added to compositeDisposable, so disposing it ends all of them
        // together.
        compositeDisposable.addAll(
                viewModel.titleObservable.subscribe { setTitle(it) },
                viewModel.progressDialogVisibilityObservable.subscribe { showProgressDialog ->
                    if (showProgressDialog) {
                        showImportProgressDialog()
                    } else {
                        hideImportProgressDialog()
                    }
                },
                viewModel.bookmarkDeletedObservable.subscribe { bookmarkPosition -> removeBookmarkAt(bookmarkPosition) },
                viewModel.bookmarkUpdatedOnPositionObservable.subscribe { pair -> updateBookmarkAt(pair.first, pair.second) },
                viewModel.bookmarkUpdatedObservable.subscribe { bookmark -> handleBookmarkUpdated(bookmark) },
                viewModel.bookmarkAddedObservable.subscribe { bookmark -> addBookmarkToList(bookmark) },
                viewModel.exportFinishedObservable.subscribe { pair -> showExportResult(pair.first, pair.second) },
                viewModel.bookmarksLoadedObservable.subscribe { bookmarks -> showBookmarks(bookmarks) },
                viewModel.clearBookmarksListObservable.subscribe { clearBookmarkList() },
                viewModel.checkEmptyListObservable.subscribe { updateEmptyState() },
                viewModel.newFolderLoadStartedObservable.subscribe { bookmarks_list_view.onNewFolderLoadStarted() },
                viewModel.showToastObservable.subscribe { message -> showToast(message) },
                // List callbacks
                bookmarks_list_view.bookmarkAdapter.bookmarkClickSubject.subscribe { bookmark ->
                    delegate.onBookmarkSelected(bookmark)
                    // A plain bookmark is final: it goes to the delegate, and then the screen
                    // closes.
                    findNavController().popBackStack()
                },
                bookmarks_list_view.bookmarkAdapter.folderClickSubject.subscribe { bookmark ->
                    viewModel.loadBookmarks(bookmark)
                },
                bookmarks_list_view.bookmarkAdapter.goUpClickSubject.subscribe { activity?.onBackPressed() },
                bookmarks_list_view.bookmarkAdapter.bookmarkContextMenuClickSubject.subscribe { (bookmarkPosition, position) ->
                    showBookmarkContextMenu(Pair(bookmarkPosition, position))
                },
                bookmarks_list_view.bookmarkAdapter.folderContextMenuClickSubject.subscribe { (bookmarkPosition, position) ->
                    showFolderContextMenu(Pair(bookmarkPosition, position))
                },
                bookmarks_list_view.bookmarkAdapter.longClickSubject.subscribe { viewHolder -> bookmarks_list_view.startDrag(viewHolder) },
                bookmarks_list_view.itemsMovedSubject.subscribe { items -> viewModel.updatePositions(items) }
        )
        // toolbar is a nullable synthetic view. Without it no menu clicks are observed.
        toolbar?.let { toolbar ->
            RxToolbar.itemClicks(toolbar).subscribe { onToolbarItemClicked(it.itemId) }.addTo(compositeDisposable)
        }
    }

    private fun updateLayoutForOrientation(isLandscape: Boolean) {
        // In landscape the description is start-aligned; in portrait it is centred.
        empty_bookmarks_description?.gravity = if (isLandscape) {
            GravityCompat.START
        } else {
            Gravity.CENTER_HORIZONTAL
        }
        // Records empty_view's bounds so the constraint swap below is run as a ChangeBounds
        // transition lasting 1 ms, which makes the move nearly instant.
        TransitionManager.beginDelayedTransition(empty_view, ChangeBounds().apply { duration = 1 })
        (if (isLandscape) landscapeConstraints else portraitConstraints)
                .applyTo(empty_view)
    }

    private fun observeCurrentFolder() {
        // A null entity means the root level, so the back callback is switched off there and
        // system back handles the press.
        BookmarksViewModel.currentFolderLiveData.observe(this, Observer {
            onBackPressedCallback.isEnabled = it.entity != null
        })
    }

    private fun showBookmarkContextMenu(position: Pair<Int, Int>) {
        // position.first is the adapter position used to find the row. Nothing happens if the list
        // view is gone or the lookup gives null.
        val item = bookmarks_list_view?.getItem(position.first) ?: return
        bottomSheetDialog = BottomSheetBuilder(activity, container).setMenu(R.menu.bookmark_context_menu_with_move)
                .toggleVisibility(R.id.action_move, viewModel.isHasFolders())
                .setItemClickListener { onBottomSheetItemSelected(it, position.first, position.second, item) }
                .createDialog()
        // The dialog is shown only while the activity exists and is not finishing. A null activity
        // makes the comparison false, so it is skipped.
        if (activity?.isFinishing == false) {
            bottomSheetDialog?.show()
        }
    }

    /**
     * Folder variant of the menu. Move is offered only when foldersCount is above 1: a count of 1
     * hides it, a count of 2 shows it.
     */
    private fun showFolderContextMenu(position: Pair<Int, Int>) {
        val item = bookmarks_list_view?.getItem(position.first) ?: return
        bottomSheetDialog = BottomSheetBuilder(activity, container).setMenu(R.menu.bookmark_folder_context_menu_with_move)
                .toggleVisibility(R.id.action_move, viewModel.foldersCount > 1L)
                .setItemClickListener { onBottomSheetItemSelected(it, position.first, position.second, item) }
                .createDialog()
        if (activity?.isFinishing == false) {
            bottomSheetDialog?.show()
        }
    }

    /**
     * Edit reads the row again by adapter position, delete uses the list position, and rename and
     * move act on the entity itself. Menu ids not listed are ignored.
     */
    private fun onBottomSheetItemSelected(menuItem: BottomSheetMenuItem, adapterPosition: Int, listPosition: Int, bookmark: BookmarkEntity) {
        when (menuItem.id) {
            R.id.action_edit -> showEditBookmarkDialog(adapterPosition)
            R.id.action_rename_bookmarks_folder -> showRenameFolderDialog(bookmark)
            R.id.action_delete -> deleteBookmarkWithConfirmation(listPosition, bookmark)
            R.id.action_move -> showMoveFolderPicker(bookmark)
        }
    }

    /**
     * Opens the bookmark dialog in editor mode, filled with the current title and URL and with the
     * type selector hidden. On save, the view model gets the position, the old entity and the
     * edited one.
     */
    private fun showEditBookmarkDialog(position: Int) {
        val bookmark = bookmarks_list_view.getItem(position)
        addBookmarkDialog = AddBookmarkDialogView(activity!!)
                .setTitle(bookmark.title)
                .setDatabase(database)
                .setUrl(bookmark.url)
                .setDialogTitle(R.string.bookmark_item_context_menu_title)
                .hideBookmarkTypeSelect()
                .isBookmarkEditor(true)
                .addToBookmarks { newBookmark -> viewModel.updateBookmark(position, bookmark, newBookmark) }
        if (activity?.isFinishing == false) {
            addBookmarkDialog?.show()
        }
    }

    /**
     * Runs on the IO dispatcher because the inner-bookmark count is read there. A folder with at
     * least one child first shows a confirmation on the UI dispatcher, so deleteBookmark may run
     * on either thread. Empty folders and plain bookmarks are deleted right away.
     */
    private fun deleteBookmarkWithConfirmation(position: Int, bookmark: BookmarkEntity): Job = launch(IO) {
        val deleteBookmark = { viewModel.deleteBookmark(bookmark, position) }
        // Folders that still contain bookmarks are deleted only after confirmation
        if (bookmark.isFolder && viewModel.getAmountOfInnerBookmarks(bookmark) > 0L) {
            withContext(UI) {
                showDeleteFolderConfirmation { deleteBookmark() }
            }
        } else {
            deleteBookmark()
        }
    }

    /**
     * onConfirmed runs only on the positive button. Cancel just closes the dialog, and nothing is
     * deleted.
     */
    private fun showDeleteFolderConfirmation(onConfirmed: () -> Unit) {
        deleteFolderDialog = MaterialDialog.Builder(activity!!)
                .title(R.string.bookmark_warning)
                .content(R.string.bookmarks_folder_delete_confirmation)
                .positiveText(R.string.bookmarks_delete)
                .negativeText(android.R.string.cancel)
                .onPositive { _, _ -> onConfirmed() }
                .build()
        if (activity?.isFinishing == false) {
            deleteFolderDialog?.show()
        }
    }

    private fun showMoveFolderPicker(bookmark: BookmarkEntity) {
        // Does nothing without an activity. The picker reports the moved entity to
        // handleBookmarkUpdated, which drops it from this list when its parent changed.
        NewBookmarkFolderPickerDialog.showNewBookmarkFolderPickerDialog(activity ?: return,
                bookmarksRepository, bookmark, stringProvider,
                this::handleBookmarkUpdated)
    }

    private fun showRenameFolderDialog(bookmark: BookmarkEntity) {
        val view = LayoutInflater.from(activity).inflate(R.layout.simple_text_input, null)
        // autoDismiss(false) keeps the dialog open after OK, so renameFolder can show a validation
        // error. renameFolder closes the dialog itself only on success.
        renameFolderDialog = MaterialDialog.Builder(activity!!)
                .title(R.string.bookmarks_rename)
                .customView(view, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive { dialog, _ -> renameFolder(view, dialog, bookmark) }
                .onNegative { dialog, _ -> dialog.safeDismiss() }
                .showListener(DialogInterface.OnShowListener {
                    val editText = view.findViewById<EditText>(R.id.edit_text)
                    // The old title is appended to the empty field, which leaves the cursor after
                    // the last character, ready for editing.
                    editText?.append(bookmark.title)
                    editText?.requestFocus()
                    editText?.showKeyboard()
                })
                .autoDismiss(false)
                .build()
        // The hint is set after build(), once the custom view belongs to the dialog.
        renameFolderDialog?.customView?.findViewById<TextInputLayout>(R.id.text_input_layout)?.hint = getString(R.string.folder_name)
        if (activity?.isFinishing == false) {
            renameFolderDialog?.show()
        }
    }

    private fun showExportResult(result: BookmarksWriter.ExportResult, file: File) {
        val text = when (result) {
            // Only the success message includes the file's absolute path.
            BookmarksWriter.ExportResult.SUCCESS -> getString(R.string.bookmarks_export_success, file.absolutePath)
            BookmarksWriter.ExportResult.NO_BOOKMARKS -> getString(R.string.bookmarks_export_no_bookmarks)
            BookmarksWriter.ExportResult.ERROR -> getString(R.string.error)
        }
        Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
    }

    private fun showBookmarks(bookmarks: List<BookmarkEntity>) {
        bookmarks_list_view?.let {
            // The empty view is hidden before rows are shown. updateEmptyState never hides it
            // again by itself.
            empty_view?.gone()
            it.show(bookmarks)
        }
    }

    private fun addBookmarkToList(bookmark: BookmarkEntity) {
        bookmarks_list_view?.let {
            empty_view?.gone()
            it.add(bookmark)
        }
    }

    private fun removeBookmarkAt(position: Int) {
        bookmarks_list_view?.remove(position)
        // Checked again after each removal, because removing the last real entry may leave only
        // the go-up row.
        updateEmptyState()
    }

    private fun updateBookmarkAt(position: Int, bookmark: BookmarkEntity) {
        bookmarks_list_view.update(position, bookmark)
    }

    private fun updateEmptyState() {
        // Empty means the list has no items, or its single item is the go-up row. For example,
        // deleting the only bookmark in a folder leaves just the go-up row, which counts as empty.
        if (bookmarks_list_view != null && (bookmarks_list_view.isEmpty()
                        || bookmarks_list_view.bookmarkAdapter.items.size == 1
                        && bookmarks_list_view.bookmarkAdapter.items[0].isGoUpFolder)) {
            empty_view?.visible()
            // Inside a folder, the list is reset to the go-up row alone so the user can still
            // leave. A 56 dp top padding then moves the empty view below that row. At the root
            // level the padding is 0.
            if (BookmarksViewModel.currentFolder != null) {
                bookmarks_list_view.clear()
                bookmarks_list_view.show(arrayListOf(BookmarksViewModel.goUpFolder))
                updateEmptyViewPadding(56)
            } else {
                updateEmptyViewPadding(0)
            }
        }
    }

    private fun handleBookmarkUpdated(bookmark: BookmarkEntity) {
        when {
            // The entry leaves this list when its parent no longer matches the current folder. For
            // example, a bookmark moved from folder A into B while A is shown has parent B and is
            // removed. At the root, currentFolder is null and the comparison is made against null.
            bookmark.parent != BookmarksViewModel.currentFolder?.id -> {
                bookmarks_list_view.remove(bookmark)
                updateEmptyState()
            }
            else -> bookmarks_list_view.update(bookmark)
        }
    }

    private fun updateEmptyViewPadding(padding: Int) {
        // density converts the dp value to pixels for the top padding.
        empty_view.setPadding(0, bookmarks_list_view.density(padding), 0, 0)

    }

    private fun clearBookmarkList() {
        bookmarks_list_view?.clear()
    }

    private fun onToolbarItemClicked(itemId: Int) {
        when (itemId) {
            // Import first opens the permission check and then the file chooser. Export checks
            // permission before asking the view model.
            R.id.action_import_bookmarks -> showImportFilePicker()
            R.id.action_export_bookmarks -> requestExportPermission()
            R.id.action_add_bookmarks_folder -> showAddFolderDialog()
        }
    }

    private fun showToast(message: String) {
        activity?.let {
            Toast.makeText(it, message, Toast.LENGTH_LONG).show()
        }
    }

    private fun showImportFilePicker() {
        activity?.let {
            // The storage permission check runs before the file chooser is opened. The rationale
            // dialog gets the token so the request can resume. A denial that is not permanent
            // matches no branch, and nothing happens.
            MayI.withActivity(it)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onRationale { _, token ->
                        if (activity?.isFinishing != true) {
                            RationaleStorageDialog.show(requireActivity(), token, null, R.string.bookmarks_write_storage_permission_rationale)
                        }
                    }
                    .onResult { permission: PermissionBean ->
                        when {
                            permission.isPermanentlyDenied -> RationaleStorageDialog.onNegative(requireActivity(), null, -1)
                            permission.isGranted -> {
                                // Opens a chooser limited to HTML files. The picked URI comes back
                                // through onActivityResult with PICK_BOOKMARKS_FILE_REQUEST_CODE.
                                val intent = Intent(Intent.ACTION_GET_CONTENT)
                                intent.type = "text/html"
                                startActivityForResult(Intent.createChooser(intent, getString(R.string.bookmarks_import_select_file_title)), PICK_BOOKMARKS_FILE_REQUEST_CODE)
                            }
                        }
                    }
                    .onErrorListener {
                        RationaleStorageDialog.onNegative(
                                requireActivity(),
                                null,
                                R.string.bookmarks_write_storage_permission_rationale)
                    }
                    .check()

        }
    }

    private fun requestExportPermission() {
        activity?.let {
            // Same permission flow as import, but granting starts exportBookmarks directly. The
            // outcome arrives later through exportFinishedObservable.
            MayI.withActivity(it)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onRationale { _, token ->
                        if (activity?.isFinishing != true) {
                            RationaleStorageDialog.show(requireActivity(), token)
                        }
                    }
                    .onResult { permission: PermissionBean ->
                        when {
                            permission.isPermanentlyDenied -> RationaleStorageDialog.onNegative(requireActivity(), null, -1)
                            permission.isGranted -> viewModel.exportBookmarks()
                        }
                    }
                    .onErrorListener {
                        RationaleStorageDialog.onNegative(requireActivity(), null, -1)
                    }
                    .check()
        }
    }

    private fun showAddFolderDialog() {
        val view = LayoutInflater.from(activity).inflate(R.layout.simple_text_input, null)
        // Same input pattern as renaming, except the field starts empty and a touch outside
        // cancels the dialog.
        addFolderDialog = MaterialDialog.Builder(activity!!)
                .title(R.string.bookmarks_menu_add_folder)
                .customView(view, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive { dialog, _ -> createFolder(view, dialog) }
                .onNegative { dialog, _ -> dialog.safeDismiss() }
                .showListener(DialogInterface.OnShowListener {
                    val editText = view.findViewById<EditText>(R.id.edit_text)
                    editText?.requestFocus()
                    editText?.showKeyboard()
                })
                .canceledOnTouchOutside(true)
                .autoDismiss(false)
                .build()
        addFolderDialog?.customView?.findViewById<TextInputLayout>(R.id.text_input_layout)?.hint = getString(R.string.folder_name)
        if (activity?.isFinishing == false) {
            addFolderDialog?.show()
        }
    }

    private fun createFolder(view: View?, dialog: MaterialDialog) {
        // The return statements leave createFolder itself, because let is inline. When either
        // check fails, each check gets its error message resource and the dialog stays open.
        view?.findViewById<TextInputLayout>(R.id.text_input_layout)?.let { textInputLayout ->
            if (textInputLayout.isEmpty(R.string.name_must_be_present)) return
            if (textInputLayout.isNotValidFolderName(R.string.only_digits_spaces_chars_underscores_must_be_present)) return
            // The dialog closes only after the name has passed both checks and the folder request
            // has gone to the view model.
            viewModel.createNewFolder(ValidationUtils.getString(textInputLayout))
            dialog.safeDismiss()
        }
    }

    private fun renameFolder(view: View?, dialog: MaterialDialog, folder: BookmarkEntity) {
        // Uses the same two checks as createFolder, then asks the view model to rename the given
        // folder.
        view?.findViewById<TextInputLayout>(R.id.text_input_layout)?.let { textInputLayout ->
            if (textInputLayout.isEmpty(R.string.name_must_be_present)) return
            if (textInputLayout.isNotValidFolderName(R.string.only_digits_spaces_chars_underscores_must_be_present)) return
            viewModel.renameFolder(folder, ValidationUtils.getString(textInputLayout))
            dialog.safeDismiss()
        }
    }

    private fun showImportProgressDialog() {
        try {
            // Indeterminate progress that a touch outside cannot cancel. It stays open until the
            // view model's visibility stream reports false.
            importProgressDialog = MaterialDialog.Builder(requireContext())
                    .progress(true, 0)
                    .content(R.string.bookmarks_import_dialog_content)
                    .canceledOnTouchOutside(false)
                    .show()
        } catch (e: Exception) {
            // A failure to build or show the dialog is logged and printed, not rethrown. If
            // logging fails as well, that error is ignored.
            try {
                Crashlytics.logException(e)
            } catch (ex: Exception) {
            }
            e.printStackTrace()
        }
    }

    private fun hideImportProgressDialog() {
        importProgressDialog?.let { it.safeDismiss() }
    }

    private fun prepareEmptyViewConstraints() {
        // Copies empty_view's current constraints, so the view must already be inflated. The
        // landscape set is read from its own layout resource.
        portraitConstraints.clone(empty_view)
        landscapeConstraints.clone(empty_view.context, R.layout.include_bookmark_empty_view_land)
    }

    private fun setupToolbar() {
        // Inflates the screen menu that onToolbarItemClicked handles, and sets the close icon that
        // pops the screen.
        toolbar?.inflateMenu(R.menu.bookmarks_screen)
        toolbar?.setNavigationIcon(R.drawable.ic_bookmarks_close_downloads)
    }

    companion object {
        /**
         * Tags the import chooser request so onActivityResult can tell its result apart from other
         * activity results.
         */
        const val PICK_BOOKMARKS_FILE_REQUEST_CODE = 16
    }
}
