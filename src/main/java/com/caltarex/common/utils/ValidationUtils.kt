/*
 * Validates text typed into Material TextInputLayout fields and shows or clears each field's
 * inline error. Every validate method reads the text through getString, decides validity, passes
 * the result to updateTextInputLayoutState and returns it. A failed check therefore both marks and
 * focuses the field and tells the caller to stop.
 */
package com.caltarex.common.utils

import android.text.TextUtils
import android.util.Patterns
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout

object ValidationUtils {
    /**
     * The error resource id is passed even for valid input, where it goes unused because
     * clearError takes no message.
     */
    fun updateTextInputLayoutState(
        textInputLayout: TextInputLayout,
        @StringRes errorString: Int,
        isValid: Boolean
    ) {
        if (!isValid) {
            setTextInputLayoutInErrorState(textInputLayout, errorString)
        } else {
            clearError(textInputLayout)
        }
    }

    /**
     * Disables the error display and empties its text, undoing both steps that
     * setTextInputLayoutInErrorState applies.
     */
    fun clearError(layout: TextInputLayout) {
        layout.isErrorEnabled = false
        layout.error = ""
    }

    fun setTextInputLayoutInErrorState(textInputLayout: TextInputLayout, @StringRes errorString: Int) {
        textInputLayout.isErrorEnabled = true
        // Focus is requested on every failure, so when several fields are checked in a row and
        // more than one fails, the last failing field ends up focused.
        textInputLayout.requestFocus()
        textInputLayout.error = textInputLayout.context.getString(errorString)
    }

    fun validateOnlyDigitsSpacesCharactersUnderscores(textInputLayout: TextInputLayout, @StringRes errorString: Int): Boolean {
        val string = getString(textInputLayout)
        // The whole text must match, and the + quantifier makes empty text fail. For example "My
        // list (2)-a" passes, while "a.b" fails on the dot.
        val isValid = Regex("[\\d\\w\\s_()-]+").matches(string)

        updateTextInputLayoutState(textInputLayout, errorString, isValid)
        return isValid
    }

    fun validateContainsInCollection(
        textInputLayout: TextInputLayout,
        newItem: String,
        collection: Collection<String>,
        @StringRes errorString: Int
    ): Boolean {
        var isValid = true
        // An empty collection skips the lookup and passes. Otherwise the item fails only on an
        // exact, case-sensitive match, so "Work" against ["work"] passes.
        if (collection.isNotEmpty()) {
            isValid = collection.any { it == newItem }.not()
        }
        updateTextInputLayoutState(textInputLayout, errorString, isValid)
        return isValid
    }

    fun validateEmpty(textInputLayout: TextInputLayout, @StringRes errorString: Int): Boolean {
        // Trimming every char at or below a space also drops tabs and control characters, so "
        // \t" counts as empty.
        val string = getString(textInputLayout).trim { it <= ' ' }
        val isValid = TextUtils.isEmpty(string).not()

        updateTextInputLayoutState(textInputLayout, errorString, isValid)
        return isValid
    }

    fun validateLt(textInputLayout: TextInputLayout, length: Int, @StringRes errorString: Int): Boolean {
        val string = getString(textInputLayout)
        // Passes when the text has at most length chars. With length 5, "abcde" passes and
        // "abcdef" fails.
        val isValid = string.length <= length

        updateTextInputLayoutState(textInputLayout, errorString, isValid)
        return isValid
    }

    fun validateEmail(textInputLayout: TextInputLayout, @StringRes errorString: Int): Boolean {
        val string = getString(textInputLayout)
        val isValid = Patterns.EMAIL_ADDRESS.matcher(string).matches()

        updateTextInputLayoutState(textInputLayout, errorString, isValid)
        return isValid
    }

    fun validateWebUrl(textInputLayout: TextInputLayout, @StringRes errorString: Int): Boolean {
        var string = getString(textInputLayout)
        if (string.startsWith("http://").not() && string.startsWith("https://").not()) {
            string = "http://$string"
        }
        val isValid = Patterns.WEB_URL.matcher(string).matches()

        updateTextInputLayoutState(textInputLayout, errorString, isValid)
        return isValid
    }

    fun getString(textInputLayout: TextInputLayout): String {
        // A layout with no EditText, or with null text, reads as an empty string.
        return textInputLayout.editText?.text?.toString() ?: ""
    }

    /**
     * Uses the same trim as validateEmpty but changes no error state.
     */
    fun isBlankInput(textInputLayout: TextInputLayout): Boolean {
        return getString(textInputLayout).trim { it <= ' ' }.isEmpty()
    }
}
