/*
 * Backs both language properties with delegates from the injected Preferences, each keyed by a
 * Names constant, so reads and writes go through them.
 */
package com.caltarex.common.preferences

import com.caltarex.common.utils.Preferences
import com.ioc.Dependency

@Dependency
class LanguagePreferencesImpl(preferences: Preferences) : LanguagePreferences {
    override var language: String by preferences(LanguagePreferences.Names.PREFS_KEY_LANGUAGE, null)
    override var translatedLanguageLabel: String by preferences(LanguagePreferences.Names.PREFS_KEY_LANGUAGE_TRANSLATED, null)
}
