/*
 * Shows a Material dialog where the user enters a title and URL and, after validation, hands a
 * NewSpeedDial or NewBookmark to the callback set by addToBookmarks. The builder-style setters
 * return the same instance, so configuration chains before show(). submit() runs from both the OK
 * button and the URL field's IME action. It validates the fields, then launches a coroutine that
 * picks the entry type from the editor flag, the radio group and whether that group is visible.
 * Speed dial entries are checked against the speed_dial table on IO through the database set by
 * setDatabase, and a match puts the URL field in error and keeps the dialog open.
 */
package com.caltarex.bookmarks

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import androidx.annotation.StringRes
import androidx.room.RoomDatabase
import com.caltarex.common.dialogs.BaseCustomViewMaterialDialog
import com.caltarex.common.extensions.appendHtmlScheme
import com.caltarex.common.utils.IO
import com.caltarex.common.utils.UI
import com.caltarex.common.utils.ValidationUtils
import com.caltarex.extensions.gone
import com.caltarex.extensions.isVisible
import com.caltarex.extensions.onImeAction
import com.caltarex.extensions.showKeyboard
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class AddBookmarkDialogView(context: Context) : BaseCustomViewMaterialDialog(context), CoroutineScope {

    /**
     * Must be set, usually through setDatabase, before a speed dial entry reaches saveFavorite, or
     * reading this lateinit property throws.
     */
    lateinit var database: RoomDatabase

    /**
     * Cleared by the dismiss listener, so a reused dialog needs addToBookmarks again before its
     * next show.
     */
    private var successCallback: ((newFavorite: NewFavorite) -> Unit)? = null

    private var bookmarkEditor: Boolean = false

    /**
     * launch in submit runs on UI, and saveFavorite leaves it only for the database query.
     */
    override val coroutineContext: CoroutineContext
        get() = UI

    init {
        dialogView.findViewById<EditText>(R.id.url_edit_text).onImeAction { submit() }

        // autoDismiss(false) leaves closing to submit, so a failed validation or a duplicate URL
        // keeps the dialog open with its error shown.
        builder
                .title(R.string.add_bookmark)
                .customView(dialogView, true)
                .autoDismiss(false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive { _, _ -> submit() }
                .onNegative { _, _ -> dismiss() }
                .dismissListener { successCallback = null }
    }

    private fun submit() {
        val group = dialogView.findViewById<RadioGroup>(R.id.bookmark_add_type)
        // The selection is read when the user submits and is captured for the coroutine below.
        val bookmarkType = group.checkedRadioButtonId

        // The checks run in order and stop at the first failure, so only one error shows at a
        // time.
        if (!ValidationUtils.validateEmpty(dialogView.findViewById(R.id.input_layout_title), R.string.title_must_be_present)) {
            return
        }

        if (!ValidationUtils.validateEmpty(dialogView.findViewById(R.id.input_layout_url), R.string.url_must_be_present)) {
            return
        }

        if (!ValidationUtils.validateWebUrl(dialogView.findViewById(R.id.input_layout_url), R.string.url_not_valid)) {
            return
        }

        // Trimming happens only after validation, so the saved values have no surrounding
        // whitespace.
        val title = dialogView.findViewById<EditText>(R.id.title_edit_text).text.toString().trim()
        val url = dialogView.findViewById<EditText>(R.id.url_edit_text).text.toString().trim().appendHtmlScheme()

        launch {
            // Outside the editor, a hidden type selector means the entry goes to the speed dial
            if(!bookmarkEditor && (!dialogView.findViewById<RadioGroup>(R.id.bookmark_add_type).isVisible() || bookmarkType == R.id.add_to_speed_dial)) {
                saveFavorite(NewSpeedDial(title, url))
            } else if(bookmarkType == R.id.add_to_bookmarks){
                saveFavorite(NewBookmark(title, url))
            } else {
                successCallback?.invoke(NewSpeedDial(title, url))
                dismiss()
            }
        }
    }

    fun addToBookmarks(onSuccess: (newFavorite: NewFavorite) -> Unit): AddBookmarkDialogView {
        successCallback = onSuccess
        return this
    }

    @get:SuppressLint("InflateParams")
    override val dialogContentView: View
        get() = LayoutInflater.from(context).inflate(R.layout.add_bookmark_dialog, null)

    fun hideBookmarkTypeSelect(): AddBookmarkDialogView {
        dialogView.findViewById<RadioGroup>(R.id.bookmark_add_type).gone()

        return this
    }

    fun isBookmarkEditor(isEditor: Boolean): AddBookmarkDialogView {
        bookmarkEditor = isEditor
        return this
    }

    fun setDialogTitle(@StringRes title: Int): AddBookmarkDialogView {
        builder.title(title)
        return this
    }

    fun setTitle(title: String): AddBookmarkDialogView {
        with(dialogView.findViewById<EditText>(R.id.title_edit_text)) {
            setText(title)
            // Puts the cursor after the prefilled text.
            setSelection(length())
        }
        return this
    }

    fun setUrl(url: String): AddBookmarkDialogView {
        dialogView.findViewById<EditText>(R.id.url_edit_text).setText(url)
        return this
    }

    override fun show() {
        // The lookup runs after super.show() so it finds the custom view of the dialog now on
        // screen.
        super.show()
        try {
            dialog?.customView?.findViewById<EditText>(R.id.title_edit_text)?.requestFocus()
            dialog?.customView?.findViewById<EditText>(R.id.title_edit_text)?.showKeyboard()
        } catch (e: Exception) {
            // A failure while logging is swallowed too, so show never throws from here.
            try {
                Crashlytics.logException(e)
            } catch (e: Exception) {
            }
            e.printStackTrace()
        }
    }

    fun setDatabase(database: RoomDatabase): AddBookmarkDialogView {
        this.database = database
        return this
    }

    private suspend fun saveFavorite(favorite: NewFavorite) {
        
        val isSpeedDialURLExists = withContext(IO) {
            // Bookmarks skip the query and always count as new.
            return@withContext favorite is NewSpeedDial && isUrlInSpeedDial(favorite.url)
        }

        if (isSpeedDialURLExists) {
            ValidationUtils.setTextInputLayoutInErrorState(dialogView.findViewById<TextInputLayout>(R.id.input_layout_url), R.string.bookmarks_favorite_url_exists_error)
            return
        }

        successCallback?.invoke(favorite)
        dismiss()
    }
    
    private fun isUrlInSpeedDial(url: String) : Boolean {
        val cursor = database.query(
                "SELECT 1 FROM speed_dial WHERE rtrim(replace(url, 'www.', ''), '/') = rtrim(replace(?, 'www.', ''), '/') LIMIT 1", arrayOf(url)
        )

        // use closes the cursor even on the early return, and moveToFirst is true only when a row
        // matched.
        cursor.use { cursor ->
            return cursor.moveToFirst()
        }
    }
}
