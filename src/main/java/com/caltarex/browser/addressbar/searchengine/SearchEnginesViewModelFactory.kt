/*
 * Builds SearchEnginesViewModel for a ViewModelProvider from the three stored dependencies.
 */
package com.caltarex.browser.addressbar.searchengine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.suggestions.search_engine.SearchEnginesListProvider
import com.caltarex.suggestions.search_engine.SearchSettings

class SearchEnginesViewModelFactory(
    private val searchSettings: SearchSettings,
    private val searchEnginesListProvider: SearchEnginesListProvider,
    private val preferences: AlohaBrowserPreferences
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked: every request yields a new SearchEnginesViewModel, cast to T.
        return SearchEnginesViewModel(searchSettings, searchEnginesListProvider, preferences) as T
    }
}
