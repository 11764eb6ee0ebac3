/*
 * Inverts ValidationUtils checks on a TextInputLayout, so true means the field failed validation;
 * errorMessage is passed on to the validator.
 */
package com.caltarex.common.extensions

import com.caltarex.common.utils.ValidationUtils
import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.isEmpty(errorMessage: Int): Boolean {
    return !ValidationUtils.validateEmpty(this, errorMessage)
}

fun TextInputLayout.isNotValidFolderName(errorMessage: Int): Boolean {
    return !ValidationUtils.validateOnlyDigitsSpacesCharactersUnderscores(this, errorMessage)
}
