/*
 * Chooses the app language and its display label, then applies the choice by replacing the JVM
 * default Locale. Instance members combine language preferences, string arrays and build info. The
 * companion works straight from a Context, reading shared preferences at startup. Only the JVM
 * default is changed; no Resources configuration is touched here.
 */
package com.caltarex.common.utils

import android.content.Context
import android.content.res.Resources
import com.caltarex.common.R
import com.caltarex.common.preferences.LanguagePreferences
import com.caltarex.di.BuildConfigInfoProvider
import com.caltarex.di.StringProvider
import com.crashlytics.android.Crashlytics
import com.ioc.Dependency
import java.util.Locale
import javax.inject.Singleton

@Dependency
@Singleton
class LocaleHelper(
	private val languagePreferences: LanguagePreferences,
	private val stringProvider: StringProvider,
	private val buildConfigInfoProvider: BuildConfigInfoProvider
) {

	fun toFallbackLanguage(langTag: String): String {
		return languagePreferences.getLanguageWithFallback(langTag)
	}

	val englishLanguageNames: Array<String>
		get() = stringProvider.getStringArray(R.array.english_languages)

	val shortLanguageNames: Array<String>
		get() = stringProvider.getStringArray(R.array.languages_short)

	val translated: String
		get() {
			val englishName = Locale.ENGLISH.getDisplayLanguage(Locale("en"))
			val translatedLanguages = buildConfigInfoProvider.getVersionType().getAvailableAppLanguagesList()
			// When the build lists no translated languages, the label comes from the device
			// language's English name.
			if (translatedLanguages.isEmpty()) {
				val defaultLanguageName = Locale.getDefault().getDisplayLanguage(Locale("en"))
				return languagePreferences.getTranslatedLanguageLabelWithFallback(defaultLanguageName)
			}

			val translatedLanguageName: String = languagePreferences.translatedLanguageLabel
			// A stored label takes priority over the device locale.
			if (translatedLanguageName.isNotEmpty()) {
				return translatedLanguageName
			}
			val language = Locale.getDefault().language
			// The lowercased code is matched, so a device language "fr" counts only if the list
			// contains "fr"; otherwise the label falls back to English.
			val languageInTranslatedLanguages = translatedLanguages.contains(language.lowercase(Locale.getDefault()))
			val languageToSet: String = if (languageInTranslatedLanguages) {
				// This name is in the default locale's own language, unlike the English names used
				// above.
				Locale.getDefault().displayLanguage
			} else {
				englishName
			}
			return languagePreferences.getTranslatedLanguageLabelWithFallback(languageToSet)
		}

	val language: String
		get() {
			val locale = Locale.getDefault()
			val language = locale.language
			return toFallbackLanguage(language)
		}

	fun translatedLanguages(resources: Resources): Array<String> {
		return resources.getStringArray(R.array.languages)
	}

	fun onCreate(): Locale? {
		val defaultLocale = Locale.getDefault().displayLanguage
		// When no short name equals the result, updateResources receives null and reapplies the
		// current default.
		val language = toFallbackLanguage(defaultLocale)
		val shortLanguageCode = shortLanguageNames.find { it == language }
		return updateResources(shortLanguageCode)
	}

	fun setLocale(language: String, translated: String) {
		languagePreferences.language = language
		languagePreferences.translatedLanguageLabel = translated
		// Preferences are saved before the locale is applied.
		updateResources(language)
	}

	companion object {

		fun getTargetLocale(context: Context): Locale? {
			try {
				val languages = context.resources.getStringArray(R.array.languages_short)
				val defaultLanguage = Locale.getDefault().displayLanguage
				// Reads LANGUAGE from private preferences, defaulting to the current display name;
				// a value not found in languages_short yields null.
				val preferences = context.applicationContext.getSharedPreferences("alohaBrowser", Context.MODE_PRIVATE)
				val localeLang = preferences.getString("LANGUAGE", defaultLanguage)
				val currentLanguage = languages.find { it == localeLang }
				return updateResources(currentLanguage)
			} catch (e: Exception) {
				// If logging itself throws, it is ignored, and the function still returns null.
				try {
					Crashlytics.logException(e)
				} catch (e2: Exception) {
					// ignore
				}
				e.printStackTrace()
			}
			return null
		}

		fun updateResources(language: String?): Locale? {
			val locale: Locale = when {
				language == null -> Locale.getDefault()
				// The tag is lowercased first, so "zh-rCN" maps to Simplified Chinese; "de" falls
				// through to Locale("de").
				language.lowercase(Locale.getDefault()) == "zh-rcn" -> Locale.SIMPLIFIED_CHINESE
				language.lowercase(Locale.getDefault()) == "zh-rtw" -> Locale.TRADITIONAL_CHINESE
				else -> Locale(language)
			}
			// This is process-wide and changes every later Locale.getDefault() result, including
			// the one the language getter reads.
			Locale.setDefault(locale)
			return locale
		}
	}
}
