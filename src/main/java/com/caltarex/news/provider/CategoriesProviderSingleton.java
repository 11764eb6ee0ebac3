/*
 * Lazily assembles one CategoriesProvider from the news service, settings, the category and news
 * repositories, network status, news preferences and a feed-country-changed subject, and caches it
 * in a static field. get reuses the cached provider until onCleared, which lets the provider run
 * its own onCleared before the reference is dropped.
 */
package com.caltarex.news.provider;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.di.NewsModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.PreferencesSingleton;
import com.caltarex.di.NetworkStatusObservableProviderSingleton;

@Keep
public final class CategoriesProviderSingleton {
    public static final CategoriesProviderSingleton instance = new CategoriesProviderSingleton();

    public static CategoriesProvider singleton;

    @Keep
    @NonNull
    public static final CategoriesProvider get() {
        CategoriesProvider categoriesProvider = singleton;
        if (categoriesProvider != null) {
            return categoriesProvider;
        }
        // Every dependency is fetched at this point, on the first get or on the first get after
        // onCleared.
        CategoriesProvider provideCategoriesProvider = BrowserUiModuleKt.provideCategoriesProvider(NewsServiceSingleton.get(), SettingsSingleton.get(), BrowserUiModuleKt.provideBuildConfigInfoProvider(), DbModuleKt.provideCategoriesRepository(RoomDataSourceSingleton.get()), NetworkStatusObservableProviderSingleton.get(), NewsModuleKt.provideNewsPreferences(PreferencesSingleton.get()), NewsModuleKt.provideFeedCountryChangedSubjectProvider(), AlohaBrowserPreferencesSingleton.get(), DbModuleKt.provideNewsRepository(RoomDataSourceSingleton.get()));
        singleton = provideCategoriesProvider;
        return provideCategoriesProvider;
    }

    @Keep
    public static final void onCleared() {
        // Lets the provider release its own state before the reference is dropped; the next get
        // then builds a new provider.
        singleton.onCleared();
        singleton = null;
    }
}
