/*
 * Adds a TextView extension that sets the text with every occurrence of a substring in bold, or
 * only the first one, and reports any failure to Crashlytics instead of throwing.
 */
package com.caltarex.suggestions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.widget.TextView
import com.crashlytics.android.Crashlytics

fun TextView.makeBold(text: String, boldText: String, isOnlyFirstLetter: Boolean = false) {
    try {

        val indices = ArrayList<Int>()
        var index = text.indexOf(boldText)
        if (index >= 0)
            indices.add(index)

        // An empty boldText would match at the same index forever
        if (!isOnlyFirstLetter && boldText.isNotEmpty()) {
            while (index >= 0) {
                // The search resumes after the end of the previous match, so matches never
                // overlap: bolding "aa" in "aaaa" marks indices 0 and 2.
                index = text.indexOf(boldText, index + boldText.length)
                if (index >= 0)
                    indices.add(index)
            }
        }

        val sb = SpannableString(text)
        for (position in indices)
            sb.setSpan(StyleSpan(Typeface.BOLD), position, position + boldText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.setText(sb, TextView.BufferType.SPANNABLE)
    } catch (exc: Exception) {
        // Logging has its own try block, so a failure inside Crashlytics cannot escape the
        // extension.
        try {
            Crashlytics.logException(exc)
        } catch (e: Exception) {
        }

        exc.printStackTrace()
    }
}
