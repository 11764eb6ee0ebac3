/*
 * Holds the speed dial grid's engine list, read once from the provider, and the engine picked
 * there, which starts as the saved engine. It listens to preferences from creation until
 * onCleared.
 */
package com.caltarex.browser.addressbar.searchengine

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.suggestions.search_engine.SearchEngine
import com.caltarex.suggestions.search_engine.SearchEnginesListProvider
import com.caltarex.suggestions.search_engine.SearchSettings

/**
 * The engines of the speed dial grid and the one picked there, which falls back to the saved
 * setting on reset or when the setting changes.
 */
class SearchEnginesViewModel(
    private val searchSettings: SearchSettings,
    searchEnginesListProvider: SearchEnginesListProvider,
    private val preferences: AlohaBrowserPreferences
) : ViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {

    val searchEngines: List<SearchEngine> = searchEnginesListProvider.getSearchEnginesList()

    var selectedSearchEngine: SearchEngine = searchSettings.searchEngine
        private set

    init {
        preferences.addPrefsListener(this)
    }

    fun selectSearchEngine(searchEngine: SearchEngine) {
        selectedSearchEngine = searchEngine
    }

    fun resetSearchEngine() {
        selectedSearchEngine = searchSettings.searchEngine
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A change to the "searchEngine" preference replaces any grid pick with the newly saved
        // engine; other keys are ignored.
        if (key == "searchEngine") resetSearchEngine()
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering here pairs with the init block, so preferences stop calling a cleared
        // model.
        preferences.removePrefsListener(this)
    }
}
