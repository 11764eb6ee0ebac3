/*
 * Holds the search engine the address bar uses, starting from the stored setting and following
 * later changes to the searchEngine preference. setSearchEngine overrides it for now.
 * resetSearchEngine goes back to the setting and, if an override happened, clears the engine
 * service's cache. The preference listener added at creation is removed in onCleared.
 */
package com.caltarex.browser.addressbar

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.suggestions.search_engine.SearchEngine
import com.caltarex.suggestions.search_engine.SearchEngineService
import com.caltarex.suggestions.search_engine.SearchSettings

internal class AddressBarViewModel(
    private val preferences: AlohaBrowserPreferences,
    private val searchSettings: SearchSettings,
    private val searchEngineService: SearchEngineService
) : ViewModel(), SharedPreferences.OnSharedPreferenceChangeListener {

    private val searchEngineLiveData = MutableLiveData<SearchEngine>()

    private var searchEngineOverridden = false

    /**
     * postValue updates the value asynchronously, so just after creation or a set the value may
     * still be null or the old engine. The stored setting fills in for null.
     */
    fun getSearchEngine(): SearchEngine {
        return searchEngineLiveData.value ?: searchSettings.searchEngine
    }

    init {
        preferences.addPrefsListener(this)
        searchEngineLiveData.postValue(searchSettings.searchEngine)
    }

    override fun onCleared() {
        super.onCleared()
        preferences.removePrefsListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String) {
        when (key) {
            "searchEngine" -> {
                searchEngineLiveData.postValue(searchSettings.searchEngine)
            }
        }
    }

    fun setSearchEngine(searchEngine: SearchEngine) {
        searchEngineOverridden = true
        searchEngineLiveData.postValue(searchEngine)
    }

    fun resetSearchEngine() {
        // The flag is never set back to false, so after one override every later reset clears the
        // cache.
        if (searchEngineOverridden) {
            searchEngineService.clearCache()
        }
        searchEngineLiveData.postValue(searchSettings.searchEngine)
    }
}
