/*
 * Picks the Yandex domain suffix from the device's system locale, not the app's, by mapping a few
 * language codes and falling back to ".com".
 */
package com.caltarex.suggestions.search_engine

import android.content.res.Resources
import android.os.Build

fun getYandexDomain(): String {
    // From API 24 the first entry of the locale list is used; older versions read the single
    // deprecated locale field.
    val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Resources.getSystem().configuration.locales[0]
    } else {
        @Suppress("DEPRECATION")
        Resources.getSystem().configuration.locale
    }
    return when (locale.language) {
        "ru", "uk", "be" -> ".ru"
        "kk" -> ".kz"
        "tr" -> ".com.tr"
        else -> ".com"
    }
}
