/*
 * Declares stored language and translated-label settings, with fallbacks that return the caller's
 * default whenever the stored value is an empty string.
 */
package com.caltarex.common.preferences

interface LanguagePreferences {
    var language: String
    var translatedLanguageLabel: String

    fun getLanguageWithFallback(defaultLanguage: String): String {
        return language.ifEmpty { defaultLanguage }
    }

    fun getTranslatedLanguageLabelWithFallback(defaultLanguage: String): String {
        return translatedLanguageLabel.ifEmpty { defaultLanguage }
    }

    /**
     * Key strings shared with the implementation, which binds each property to one of them.
     */
    object Names {
        const val PREFS_KEY_LANGUAGE = "LANGUAGE"
        const val PREFS_KEY_LANGUAGE_TRANSLATED = "LANGUAGE_TRANSLATED"
    }
}
