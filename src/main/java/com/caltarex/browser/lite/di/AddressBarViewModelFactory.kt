/*
 * Lets ViewModelProvider build an AddressBarViewModel from the three dependencies given here.
 */
package com.caltarex.browser.lite.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.browser.addressbar.AddressBarViewModel
import com.caltarex.common.preferences.AlohaBrowserPreferences
import com.caltarex.suggestions.search_engine.SearchEngineService
import com.caltarex.suggestions.search_engine.SearchSettings

class AddressBarViewModelFactory(
    private val preferences: AlohaBrowserPreferences,
    private val searchSettings: SearchSettings,
    private val searchEngineService: SearchEngineService
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored and every request returns an AddressBarViewModel. If T is another
     * type, the unchecked cast fails where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AddressBarViewModel(preferences, searchSettings, searchEngineService) as T
    }
}
