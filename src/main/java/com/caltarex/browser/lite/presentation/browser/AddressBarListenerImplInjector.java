/*
 * Wires an AddressBarListenerImpl's fields. First it builds an AutocompleteController that feeds
 * the listener's own suggestions view from history, bookmarks, top sites, the search engine and
 * trending searches. Those sources rest on one shared Room database plus network services built
 * from the shared Retrofit instance. Then it copies the URL mutator from the same browser UI and
 * fills the remaining fields from singletons. The listener's browserUI() must already return a UI
 * whose speed dial has been built, since its suggestions view is read here.
 */
package com.caltarex.browser.lite.presentation.browser;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.ads.provider.RevContentOnClickListenerImplSingleton;
import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.di.ServiceModule;
import com.caltarex.browser.lite.di.SuggestionModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSource;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.presentation.tabs.TabsManagerSingleton;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.browser.lite.settings.CountrySettingsKt;
import com.caltarex.browser.lite.utils.HtmlUrlKt;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.LocaleHelperSingleton;
import com.caltarex.di.ConfigModule;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.ads.provider.TaboolaRecommendationsProviderSingleton;
import com.caltarex.privacysetttings.service.HttpsRouterSingleton;
import com.caltarex.suggestions.AutocompleteController;
import com.caltarex.suggestions.trending.TrendingSearchesLogger;
import retrofit2.RetrofitSingleton;

/**
 * Fills the dependency fields of an AddressBarListenerImpl by hand; the suggestions go to the
 * browser UI's suggestions panel.
 */
@Keep
public final class AddressBarListenerImplInjector {
    @Keep
    public final void inject(@NonNull AddressBarListenerImpl listener) {
        // One database handle backs the history, bookmarks, top-sites and trending-searches
        // repositories below.
        RoomDataSource db = RoomDataSourceSingleton.get();
        // A new controller is built on each inject call, and SettingsSingleton is passed for two
        // of its parameters.
        listener.autocompleteController = new AutocompleteController(
                listener.browserUI().getSuggestionsView(),
                SuggestionModuleKt.historySearch(DbModuleKt.provideHistoryRepository(db)),
                SuggestionModuleKt.bookmarksSearch(DbModuleKt.provideDethoBookmarksRepository(db)),
                SettingsSingleton.get(), SettingsSingleton.get(),
                SuggestionModuleKt.topSitesProvider(DbModuleKt.provideTopSiteRepository(db),
                        ServiceModule.topSitesService(RetrofitSingleton.get()), CrashlyticsLoggerSingleton.get()),
                SuggestionModuleKt.searchEngineService(ConfigModule.languageProvider(LocaleHelperSingleton.get()), ApplicationModuleKt.browserVersion()),
                ApplicationModuleKt.context(), HtmlUrlKt.urlHelpers(), AlohaStringProviderSingleton.get(),
                SuggestionModuleKt.trendingSearchesProvider(ServiceModule.trendingSearchesService(RetrofitSingleton.get()),
                        DbModuleKt.provideTrendingSearchesRepository(db), AlohaBrowserPreferencesSingleton.get(),
                        ConfigModule.provideApplicationConfigProvider(), CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get())),
                new TrendingSearchesLogger(AmplitudeLoggerSingleton.get()));
        // Taken from the same UI object as the suggestions view, so the listener and that UI hold
        // one mutator.
        listener.urlMutator = listener.browserUI().getUrlMutator();
        // These remaining fields come from process-wide singletons, shared with every other user
        // of them.
        listener.tabsManager = TabsManagerSingleton.get();
        listener.taboolaRecommendationsProvider = TaboolaRecommendationsProviderSingleton.get();
        listener.httpsRouter = HttpsRouterSingleton.get();
        listener.revContentOnClickListenerImpl = RevContentOnClickListenerImplSingleton.get();
    }
}
