/*
 * Copies plain text to the system clipboard and reads text from it as Context extensions, printing
 * failures instead of throwing.
 */
package com.caltarex.common.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils

/**
 * Copies given String to ClipBoard.
 * @param stringToCopy String to copy.
 */
fun Context.copyToClipboard(stringToCopy: String?) {
    // Null or empty text leaves the clipboard unchanged.
    if (TextUtils.isEmpty(stringToCopy)) {
        return
    }

    try {
        val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("label", stringToCopy))
    } catch (e: Exception) {
        e.logException()
        e.printStackTrace()
    }
}

fun Context.getTextFromClipboard(): CharSequence? {
    try {
        val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        clipboard.primaryClip?.let {
            if (it.itemCount < 1) return null

            // Only the first item is read, and its text is null when that item holds no text, such
            // as a URI.
            return it.getItemAt(0).text
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return null
}
