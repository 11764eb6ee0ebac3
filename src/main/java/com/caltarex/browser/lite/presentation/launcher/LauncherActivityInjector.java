/*
 * Wires a LauncherActivity by hand, filling three fields from singleton getters and module factory
 * methods. inject sets the preferences, then a MainActivityStarter, then a
 * LauncherViewModelFactory built from sixteen collaborators. Every call constructs fresh starter
 * and factory objects, so calling inject again replaces those fields with new instances.
 */
package com.caltarex.browser.lite.presentation.launcher;

import android.content.res.AssetManager;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.ads.provider.BlockedAdPagesProvider;
import com.caltarex.ads.provider.BlockedAdPagesProviderSingleton;
import com.caltarex.bookmarks.BookmarksRepository;
import com.caltarex.bookmarks.BookmarksService;
import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.di.RestModule;
import com.caltarex.browser.lite.di.ServiceModule;
import com.caltarex.browser.lite.di.SuggestionModuleKt;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.settings.CountrySettingsKt;
import com.caltarex.browser.lite.settings.Settings;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.CountrySettings;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.browser.cookies.CookieManagerWorker;
import com.caltarex.common.browser.cookies.CookieManagerWorkerSingleton;
import com.caltarex.common.managers.ConfigLoader;
import com.caltarex.common.managers.update.UpdateManager;
import com.caltarex.common.managers.update.UpdateManagerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferences;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.service.country.GetCountryService;
import com.caltarex.common.service.country.GetCountryServiceSingleton;
import com.caltarex.common.utils.BaseFsUtils;
import com.caltarex.common.utils.BaseFsUtilsSingleton;
import com.caltarex.di.ApplicationContextProvider;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.di.BuildConfigInfoProvider;
import com.caltarex.di.ConfigModule;
import com.caltarex.gdpr.GdprDataHelper;
import com.caltarex.gdpr.GdprDataHelperSingleton;
import com.caltarex.history.HistoryRepository;
import com.caltarex.loggers.AmplitudeLogger;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implementation.AppUpdateEventLogger;
import com.caltarex.speeddial.favorites.FavoriteRepository;
import com.caltarex.speeddial.service.InitialSpeedDialConfigurator;
import com.caltarex.speeddial.service.SpeedDialService;
import com.caltarex.speeddial.service.SpeedDialServiceSingleton;
import com.caltarex.vpncore.repository.VpnServersListProvider;
import com.caltarex.vpncore.repository.VpnServersRetriever;
import com.google.gson.Gson;
import com.google.gson.GsonSingleton;

import retrofit2.RetrofitSingleton;

@Keep
public final class LauncherActivityInjector {
    /**
     * The preferences object comes straight from AlohaBrowserPreferencesSingleton.get(), with no
     * wrapping.
     */
    private final void injectAlohaBrowserPreferencesInPreferencesInstance(@NonNull LauncherActivity launcherActivity) {
        AlohaBrowserPreferences alohaBrowserPreferences = AlohaBrowserPreferencesSingleton.get();
        launcherActivity.preferencesInstance = alohaBrowserPreferences;
    }

    /**
     * Builds a new MainActivityStarter from settings, preferences and the update manager on every
     * call.
     */
    private final void injectMainActivityStarterInMainActivityStarter(@NonNull LauncherActivity launcherActivity) {
        Settings settings = SettingsSingleton.get();
        AlohaBrowserPreferences alohaBrowserPreferences = AlohaBrowserPreferencesSingleton.get();
        UpdateManager updateManager = UpdateManagerSingleton.get();
        MainActivityStarter mainActivityStarter = new MainActivityStarter(settings, alohaBrowserPreferences, updateManager);
        launcherActivity.mainActivityStarter = mainActivityStarter;
    }

    /**
     * Builds every factory dependency locally. Inputs needed twice, such as country settings,
     * preferences, build-config info and the context provider, are fetched by separate calls
     * rather than shared through one variable.
     */
    private final void injectLauncherViewModelFactoryInViewModelFactory(@NonNull LauncherActivity launcherActivity) {
        // ConfigModule gets seven inputs: a country-settings provider over
        // CountrySettingsSingleton, Gson, the app context, a config service built from the
        // Retrofit singleton, build-config info, file-system utils, and the result of
        // SuggestionModuleKt.setDefaultSearchEngine over preferences and settings.
        ConfigLoader configLoader = ConfigModule.provideConfigLoader(CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get()), GsonSingleton.get(), ApplicationModuleKt.context(), ServiceModule.configService(RetrofitSingleton.get()), BrowserUiModuleKt.provideBuildConfigInfoProvider(), BaseFsUtilsSingleton.get(), SuggestionModuleKt.setDefaultSearchEngine(AlohaBrowserPreferencesSingleton.get(), SettingsSingleton.get()));
        // The history, bookmarks and favourites repositories each come from DbModuleKt over a
        // RoomDataSourceSingleton.get() call.
        HistoryRepository historyRepository = DbModuleKt.provideHistoryRepository(RoomDataSourceSingleton.get());
        CookieManagerWorker cookieManagerWorker = CookieManagerWorkerSingleton.get();
        GetCountryService getCountryService = GetCountryServiceSingleton.get();
        // The bookmarks service and, further down, the VPN API service are both made by
        // ServiceModule from RetrofitSingleton.get().
        BookmarksService bookmarksService = ServiceModule.bookmarksService(RetrofitSingleton.get());
        BookmarksRepository bookmarksRepository = DbModuleKt.provideDethoBookmarksRepository(RoomDataSourceSingleton.get());
        AssetManager assetManager = ApplicationModuleKt.assets(ApplicationModuleKt.context());
        SpeedDialService speedDialService = SpeedDialServiceSingleton.get();
        FavoriteRepository favoriteRepository = DbModuleKt.provideFavoritesRepository(RoomDataSourceSingleton.get());
        Gson gson = GsonSingleton.get();
        BuildConfigInfoProvider buildConfigInfoProvider = BrowserUiModuleKt.provideBuildConfigInfoProvider();
        CountrySettings countrySettings = CountrySettingsSingleton.get();
        // The speed-dial configurator takes the assets, speed-dial service, favourites repository,
        // Gson, build-config info and the first country-settings fetch.
        InitialSpeedDialConfigurator initialSpeedDialConfigurator = new InitialSpeedDialConfigurator(assetManager, speedDialService, favoriteRepository, gson, buildConfigInfoProvider, countrySettings);
        CountrySettings countrySettings2 = CountrySettingsSingleton.get();
        AlohaBrowserPreferences alohaBrowserPreferences = AlohaBrowserPreferencesSingleton.get();
        BuildConfigInfoProvider buildConfigInfoProvider2 = BrowserUiModuleKt.provideBuildConfigInfoProvider();
        BlockedAdPagesProvider blockedAdPagesProvider = BlockedAdPagesProviderSingleton.get();
        GdprDataHelper gdprDataHelper = GdprDataHelperSingleton.get();
        Settings settings = SettingsSingleton.get();
        AlohaBrowserPreferences alohaBrowserPreferences2 = AlohaBrowserPreferencesSingleton.get();
        UpdateManager updateManager = UpdateManagerSingleton.get();
        // This second MainActivityStarter goes only into the factory; it is a separate object from
        // the one injectMainActivityStarterInMainActivityStarter stores on the activity.
        MainActivityStarter mainActivityStarter = new MainActivityStarter(settings, alohaBrowserPreferences2, updateManager);
        ApplicationContextProvider applicationContextProvider = ApplicationContextProviderSingleton.get();
        // The server list provider combines a VPN API service, a country-settings provider and
        // build-config info; VpnServersRetriever then wraps it with file-system utils and a
        // context provider.
        VpnServersListProvider provideVpnServersListProvider = RestModule.provideVpnServersListProvider(ServiceModule.vpnApiService(RetrofitSingleton.get()), CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get()), BrowserUiModuleKt.provideBuildConfigInfoProvider());
        BaseFsUtils baseFsUtils = BaseFsUtilsSingleton.get();
        ApplicationContextProvider applicationContextProvider2 = ApplicationContextProviderSingleton.get();
        VpnServersRetriever vpnServersRetriever = new VpnServersRetriever(provideVpnServersListProvider, baseFsUtils, applicationContextProvider2);
        AmplitudeLogger amplitudeLogger = AmplitudeLoggerSingleton.get();
        // The update event logger wraps the shared logger from its singleton.
        AppUpdateEventLogger appUpdateEventLogger = new AppUpdateEventLogger(amplitudeLogger);
        // countrySettings2, the unsuffixed alohaBrowserPreferences and buildConfigInfoProvider2 go
        // to the factory, while their look-alikes went into the configurator and starter.
        LauncherViewModelFactory viewModelFactory = new LauncherViewModelFactory(configLoader, historyRepository, cookieManagerWorker, getCountryService, bookmarksService, bookmarksRepository, initialSpeedDialConfigurator, countrySettings2, alohaBrowserPreferences, buildConfigInfoProvider2, blockedAdPagesProvider, gdprDataHelper, mainActivityStarter, applicationContextProvider, vpnServersRetriever, appUpdateEventLogger);
        launcherActivity.viewModelFactory = viewModelFactory;
    }

    /**
     * Runs the three setters in a fixed order: preferences first, then the starter, then the
     * view-model factory.
     */
    @Keep
    public final void inject(@NonNull LauncherActivity launcherActivity) {
        injectAlohaBrowserPreferencesInPreferencesInstance(launcherActivity);
        injectMainActivityStarterInMainActivityStarter(launcherActivity);
        injectLauncherViewModelFactoryInViewModelFactory(launcherActivity);
    }
}
