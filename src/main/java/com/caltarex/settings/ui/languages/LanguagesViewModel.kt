/*
 * Builds the language list for language settings and publishes it to subscribers on the main
 * thread. loadLanguages runs in a coroutine launched by the view model, reads LocaleHelper's
 * parallel lists by position, marks the current language, sorts by English name and drops
 * languages outside the build's allowed list.
 */
package com.caltarex.settings.ui.languages

import android.content.res.Resources
import com.caltarex.common.utils.KViewModel
import com.caltarex.common.utils.LocaleHelper
import com.caltarex.common.utils.getAvailableAppLanguagesList
import com.caltarex.di.BuildConfigInfoProvider
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LanguagesViewModel : KViewModel() {

    /**
     * Keeps the latest list and replays it to each new subscriber, so a screen that subscribes
     * after loading still receives it.
     */
    private val languagesList = BehaviorRelay.create<List<Language>>()
    val languagesListObservable: Observable<List<Language>>
        get() = languagesList.observeOn(AndroidSchedulers.mainThread())

    fun loadLanguages(
        localeHelper: LocaleHelper,
        resources: Resources,
        buildConfigInfoProvider: BuildConfigInfoProvider
    ) = launch {
        val translatedLanguages = localeHelper.translatedLanguages(resources)
        val languagesIds = localeHelper.shortLanguageNames
        val englishLanguages = localeHelper.englishLanguageNames
        val currentLanguageId = localeHelper.language
        val availableAppLanguagesList = buildConfigInfoProvider.versionType.getAvailableAppLanguagesList()
        // An empty allowed list turns filtering off; otherwise ids are lowercased before matching.
        val hasAvailableAppLanguages = availableAppLanguagesList.isNotEmpty()

        languagesList.accept(
            languagesIds.mapIndexed { index, shortName ->
                val isSelected = shortName == currentLanguageId
                // Example: with five ids and three translated names, indices 3 and 4 take their
                // English names, so englishLanguages needs an entry for every id.
                val name = if (index in 0..translatedLanguages.lastIndex) {
                    translatedLanguages[index]
                } else {
                    englishLanguages[index]
                } // If translated name is missing, use English
                // translatedNameIndex keeps the position in LocaleHelper's lists, because the sort
                // below reorders items.
                Language(
                    translatedName = name,
                    englishName = englishLanguages[index],
                    shortName = shortName,
                    translatedNameIndex = index,
                    isSelected = isSelected
                )
            }.sortedBy { language ->
                language.englishName
            }.filter { language ->
                if (hasAvailableAppLanguages) {
                    availableAppLanguagesList.contains(language.shortName.toLowerCase())
                } else {
                    true
                }
            }
        )
    }
}
