/*
 * Reads an EditText's text as a non-null string, falling back to empty.
 */
package com.caltarex.common.extensions

import android.widget.EditText

val EditText.contentString: String
    get() = editableText?.toString() ?: ""

val EditText.trimmedString: String
    get() = editableText?.toString()?.trim() ?: ""
