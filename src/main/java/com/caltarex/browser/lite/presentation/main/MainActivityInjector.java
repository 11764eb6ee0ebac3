/*
 * Wires MainActivity's dependencies by hand. inject first runs the NavigationActivityInjector,
 * then fills each field or setter of the activity in a fixed order. Most values come from
 * process-wide singleton getters and small module functions, and new wrapper objects are built
 * where no shared getter is used. Two objects pass between steps through ScopeFactory's
 * per-activity cache: LiteBrowserUi is cached under "liteBrowserUi" and MainActivityViewModel
 * under "mainActivityViewModel", and later steps read them back by those keys rather than from the
 * activity fields. So the UI step must run before the view model step, and both must run before
 * the callbacks step; only DefaultBrowserManager is built lazily, on first use.
 */
package com.caltarex.browser.lite.presentation.main;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.caltarex.ads.bottomad.BottomAdViewModel;
import com.caltarex.ads.bottomad.BottomAdViewModelSingleton;
import com.caltarex.ads.provider.BottomAdHolderFactory;
import com.caltarex.ads.provider.BottomAdHolderFactorySingleton;
import com.caltarex.ads.provider.TaboolaRecommendationsProviderSingleton;
import com.caltarex.bookmarks.BookmarksRepository;
import com.caltarex.bookmarks.loggers.AddBookmarkButtonClickEventLogger;
import com.caltarex.bottombarbase.util.BottomBarEventsLogger;
import com.caltarex.browser.addressbar.CurrentTabInfoProvider;
import com.caltarex.browser.inapps.InAppsPurchaseHelperSingleton;
import com.caltarex.browser.lite.di.AddressBarViewModelFactory;
import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BillingModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.DbModuleKt;
import com.caltarex.browser.lite.di.SuggestionModuleKt;
import com.caltarex.browser.lite.domain.amplitude.AmplitudeUserPropertiesUpdaterImplSingleton;
import com.caltarex.browser.lite.domain.db.RoomDataSource;
import com.caltarex.browser.lite.domain.db.RoomDataSourceSingleton;
import com.caltarex.browser.lite.integrations.AppsFlyerIntegration;
import com.caltarex.browser.lite.integrations.AppsFlyerIntegrationSingleton;
import com.caltarex.browser.lite.presentation.browser.BrowserUiCallbackImplementation;
import com.caltarex.browser.lite.presentation.browser.FullscreenWebVideoManager;
import com.caltarex.browser.lite.presentation.browser.HitTestDataManager;
import com.caltarex.browser.lite.presentation.browser.LiteBrowserUi;
import com.caltarex.browser.lite.presentation.browser.TabRouteManager;
import com.caltarex.browser.lite.presentation.main.receiver.NetworkReceiver;
import com.caltarex.browser.lite.presentation.settings.SettingsViewPrefsImpl;
import com.caltarex.browser.lite.presentation.settings.SettingsViewPrefsImplSingleton;
import com.caltarex.browser.lite.presentation.speeddial.factories.SpeedDialFactory;
import com.caltarex.browser.lite.presentation.tabs.TabsManager;
import com.caltarex.browser.lite.presentation.tabs.TabsManagerSingleton;
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences;
import com.caltarex.browser.lite.services.AlohaStringProvider;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.browser.lite.services.ReferralManager;
import com.caltarex.browser.lite.services.ReferralManagerHelperImpl;
import com.caltarex.browser.lite.services.UrlMutator;
import com.caltarex.browser.lite.services.engagement.EngagementNotificationManager;
import com.caltarex.browser.lite.settings.CountrySettingsKt;
import com.caltarex.browser.lite.settings.Settings;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.browser.lite.utils.HtmlUrlKt;
import com.caltarex.common.CountrySettings;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.PremiumInfoProvider;
import com.caltarex.common.VpnStatusProvider;
import com.caltarex.common.config.data.SearchSettingsConfig;
import com.caltarex.common.dialogs.defaultbrowser.DefaultBrowserHelper;
import com.caltarex.common.dialogs.defaultbrowser.DefaultBrowserManager;
import com.caltarex.common.loggers.CrashlyticsLogger;
import com.caltarex.common.loggers.CrashlyticsLoggerSingleton;
import com.caltarex.common.managers.FileChooserManager;
import com.caltarex.common.managers.SecureStateManager;
import com.caltarex.common.managers.SecureStateManagerImplementationSingleton;
import com.caltarex.common.managers.update.UpdateManagerSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferences;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.service.country.GetCountryService;
import com.caltarex.common.service.country.GetCountryServiceSingleton;
import com.caltarex.common.service.localnotification.EngagementNotificationBuilder;
import com.caltarex.common.service.localnotification.EngagementNotificationTextProvider;
import com.caltarex.common.utils.LocaleHelperSingleton;
import com.caltarex.common.utils.Preferences;
import com.caltarex.common.utils.PreferencesSingleton;
import com.caltarex.common.utils.URLHelpers;
import com.caltarex.common.utils.UriToFileConverter;
import com.caltarex.common.utils.billing.BillingAvailabilityChecker;
import com.caltarex.common.utils.checks.BuildCheck;
import com.caltarex.common.utils.checks.RateAppCheck;
import com.caltarex.common.utils.checks.SetAsDefaultCheck;
import com.caltarex.common.utils.checks.ShortcutCheck;
import com.caltarex.di.ApplicationConfigProvider;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.di.BuildConfigInfoProvider;
import com.caltarex.di.ConfigModule;
import com.caltarex.di.CountrySettingsProvider;
import com.caltarex.di.LanguageProvider;
import com.caltarex.di.LocalizedApplicationContextProvider;
import com.caltarex.di.SessionsCounterSingleton;
import com.caltarex.loggers.AmplitudeLogger;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implementation.FavoritesClickEventLogger;
import com.caltarex.loggers.implementation.TabsManagerEventLogger;
import com.caltarex.loggers.implementation.VpnSettingsLogger;
import com.caltarex.loggers.implmentation.AppLaunchEventLogger;
import com.caltarex.loggers.implmentation.DefaultDisplayedEventLogger;
import com.caltarex.loggers.implmentation.EngagementNotificationClickLogger;
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger;
import com.caltarex.loggers.implmentation.PopupDefaultSetEventLogger;
import com.caltarex.loggers.implmentation.PopupRateAppEventLogger;
import com.caltarex.loggers.implmentation.SearchEngineEventLogger;
import com.caltarex.loggers.implmentation.ShareButtonPressEventLogger;
import com.caltarex.privacysetttings.service.HttpsRouter;
import com.caltarex.privacysetttings.service.HttpsRouterSingleton;
import com.caltarex.secureview.SecureViewFactorySingleton;
import com.caltarex.speeddial.favorites.FavoriteRepository;
import com.caltarex.suggestions.search_engine.SearchEngineRouter;
import com.caltarex.suggestions.search_engine.SearchEngineService;
import com.caltarex.suggestions.search_engine.SearchEnginesListProvider;
import com.caltarex.suggestions.trending.TrendingSearchesLogger;
import com.caltarex.vpncore.VpnManagerSingleton;
import com.caltarex.vpncore.util.preferences.VpnPreferencesSingleton;
import com.ioc.Lazy;
import com.ioc.ScopeFactory;

import io.reactivex.disposables.CompositeDisposable;

@Keep
public final class MainActivityInjector {

  /**
   * The order of the steps below matters wherever a step reads ScopeFactory's cache. The
   * LiteBrowserUi step writes "liteBrowserUi", the view model step reads it inside its factory and
   * writes "mainActivityViewModel", and the callbacks step reads both. Moving a reader above its
   * writer would make it look up a key before that value is cached for this activity.
   */
  @Keep
  public final void inject(@NonNull MainActivity activity) {
    // Runs the navigation-level injection on the same activity first, so whatever it sets is in
    // place before the MainActivity-specific steps below.
    new NavigationActivityInjector().inject(activity);
    injectAlohaStringProviderInStringProvider(activity);
    injectAlohaBrowserPreferencesInInjectPreferences(activity);
    injectBuildConfigInfoProviderInBuildConfigInfoProvider(activity);
    injectSettingsInSettings(activity);
    injectDefaultBrowserSettingsInDefaultBrowserSettings(activity);
    injectSearchSettingsInSearchSettings(activity);
    injectIncognitoModeSettingsInIncognitoModeSettings(activity);
    injectUiModeSettingsInUiModeSettings(activity);
    injectLiteVpnPreferencesInLiteVpnPreferences(activity);
    injectPremiumInfoProviderIn_premiumInfoProvider(activity);
    injectUrlMutatorInUrlMutator(activity);
    injectSecureStateManagerInSecureStateManager(activity);
    injectVpnPreferencesInInjectVpnPreferences(activity);
    // Must stay ahead of the view model and callbacks steps, because both fetch the UI from
    // ScopeFactory, not from activity.liteBrowserUi.
    injectLiteBrowserUiInLiteBrowserUi(activity);
    injectAmplitudeUserPropertiesUpdaterInAmplitudeUserPropertiesUpdater(activity);
    // Must come after the UI step, whose cached UI the factory reads. It must also come before the
    // callbacks step, which reads the view model cached here.
    injectMainActivityViewModelInActivityViewModel(activity);
    injectSessionsCounterInSessionsCounter(activity);
    injectUpdateManagerInUpdateManager(activity);
    injectEngagementNotificationClickLoggerInEngagementNotificationClickLogger(activity);
    injectEngagementNotificationManagerInEngagementNotificationManager(activity);
    injectTaboolaRecommendationsProviderInTaboolaRecommendationsProvider(activity);
    // Depends on both cache entries written by the two steps above.
    injectBrowserUiCallbackInCallbacks(activity);
    injectSecureViewFactoryInSecureViewFactory(activity);
    injectAppLaunchEventLoggerInAppLaunchEventLogger(activity);
    injectPopupDefaultSetEventLoggerInPopupDefaultSetEventLogger(activity);
    injectVpnSettingsLoggerInVpnLogger(activity);
    injectTabsManagerEventLoggerInTabsManagerEventLogger(activity);
    injectInAppsPurchaseHelperInInAppsPurchaseHelper(activity);
    injectShortcutCheckInShortcutCheck(activity);
    injectSetAsDefaultCheckInDefaultCheck(activity);
    injectRateAppCheckInRateChecked(activity);
    injectDefaultBrowserManagerInDefaultBrowserManager(activity);
    injectBuildCheckInBuildChecker(activity);
    injectPopupRateAppEventLoggerInPopupRateAppEventLogger(activity);
    injectDefaultDisplayedEventLoggerInDefaultDisplayedEventLogger(activity);
    injectVpnManagerInVpnManager(activity);
    injectNetworkReceiverInNetworkReceiver(activity);
  }

  private final void injectAlohaStringProviderInStringProvider(@NonNull final MainActivity activity) {
    activity.stringProvider = AlohaStringProviderSingleton.get();
  }

  private final void injectAlohaBrowserPreferencesInInjectPreferences(@NonNull final MainActivity activity) {
    activity.injectPreferences = AlohaBrowserPreferencesSingleton.get();
  }

  private final void injectBuildConfigInfoProviderInBuildConfigInfoProvider(@NonNull final MainActivity activity) {
    activity.buildConfigInfoProvider = BrowserUiModuleKt.provideBuildConfigInfoProvider();
  }

  private final void injectSettingsInSettings(@NonNull final MainActivity activity) {
    activity.settings = SettingsSingleton.get();
  }

  /**
   * Like the neighbouring steps, assigns the result of SettingsSingleton.get(). The activity
   * reaches settings through five typed members: settings, defaultBrowserSettings, searchSettings,
   * incognitoModeSettings and, via setUiModeSettings, the UI mode settings.
   */
  private final void injectDefaultBrowserSettingsInDefaultBrowserSettings(@NonNull final MainActivity activity) {
    activity.defaultBrowserSettings = SettingsSingleton.get();
  }

  private final void injectSearchSettingsInSearchSettings(@NonNull final MainActivity activity) {
    activity.searchSettings = SettingsSingleton.get();
  }

  private final void injectIncognitoModeSettingsInIncognitoModeSettings(@NonNull final MainActivity activity
      ) {
    activity.incognitoModeSettings = SettingsSingleton.get();
  }

  private final void injectUiModeSettingsInUiModeSettings(@NonNull final MainActivity activity) {
    activity.setUiModeSettings(SettingsSingleton.get());
  }

  /**
   * Builds a new LiteVpnPreferences wrapper over the PreferencesSingleton result. The premium-info
   * step and the UI step each build their own wrapper the same way, so this instance is not the
   * one they use.
   */
  private final void injectLiteVpnPreferencesInLiteVpnPreferences(@NonNull final MainActivity activity) {
    Preferences preferences = PreferencesSingleton.get();
    activity.liteVpnPreferences = new LiteVpnPreferences(preferences);
  }

  /**
   * Premium state is derived from two sources, the VPN preferences wrapper and the browser
   * preferences, through ApplicationModuleKt.providePremiumInfoProvider. The UI step calls the
   * same function again to get the provider it passes to LiteBrowserUi.
   */
  private final void injectPremiumInfoProviderIn_premiumInfoProvider(@NonNull final MainActivity activity
      ) {
    Preferences preferences = PreferencesSingleton.get();
    activity._premiumInfoProvider = ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(preferences), AlohaBrowserPreferencesSingleton.get());
  }

  /**
   * Builds the UrlMutator from the inside out. ReferralManagerHelperImpl wraps the country
   * settings. SearchEngineRouter takes the language, country-settings, build-config,
   * application-config and string providers. Both feed ReferralManager, which UrlMutator combines
   * with HttpsRouter and Settings. The UI step repeats this whole chain, so activity.urlMutator
   * and the UI's mutator are separate objects built from the same inputs.
   */
  private final void injectUrlMutatorInUrlMutator(@NonNull final MainActivity activity) {
    CountrySettings settings = CountrySettingsSingleton.get();
    ReferralManagerHelperImpl impl = new ReferralManagerHelperImpl(settings);
    // The language provider is derived from the locale helper rather than read from a singleton of
    // its own.
    LanguageProvider provider = ConfigModule.languageProvider(LocaleHelperSingleton.get());
    CountrySettingsProvider provider1 = CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get());
    BuildConfigInfoProvider provider2 = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    ApplicationConfigProvider provider3 = ConfigModule.provideApplicationConfigProvider();
    AlohaStringProvider provider4 = AlohaStringProviderSingleton.get();
    SearchEngineRouter router = new SearchEngineRouter(provider, provider1, provider2, provider3, provider4);
    // A second call to provideBuildConfigInfoProvider; the router and the ReferralManager each
    // receive the result of their own call.
    BuildConfigInfoProvider provider5 = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    AlohaStringProvider provider6 = AlohaStringProviderSingleton.get();
    ReferralManager manager = new ReferralManager(impl, router, provider5, provider6);
    HttpsRouter router1 = HttpsRouterSingleton.get();
    Settings settings1 = SettingsSingleton.get();
    activity.urlMutator = new UrlMutator(manager, router1, settings1);
  }

  private final void injectSecureStateManagerInSecureStateManager(@NonNull final MainActivity activity
      ) {
    // The activity gets the implementation singleton wrapped by provideSecureStateManager. The UI
    // step wraps it again for its own SecureStateManager argument.
    activity.secureStateManager = BrowserUiModuleKt.provideSecureStateManager(SecureStateManagerImplementationSingleton.get());
  }

  private final void injectVpnPreferencesInInjectVpnPreferences(@NonNull final MainActivity activity) {
    activity.injectVpnPreferences = VpnPreferencesSingleton.get();
  }

  /**
   * Assembles every collaborator of LiteBrowserUi as a local, then passes them to a 28-argument
   * constructor whose first argument is the activity itself. Nothing here reads activity fields
   * set by earlier steps, so this step does not depend on their order.
   */
  private final void injectLiteBrowserUiInLiteBrowserUi(@NonNull final MainActivity activity) {
    TabsManager manager = TabsManagerSingleton.get();
    Settings settings = SettingsSingleton.get();
    SpeedDialFactory factory = new SpeedDialFactory();
    AmplitudeLogger logger = AmplitudeLoggerSingleton.get();
    FavoritesClickEventLogger logger1 = new FavoritesClickEventLogger(logger);
    CountrySettings settings1 = CountrySettingsSingleton.get();
    // Start of a rebuilt UrlMutator chain, identical to the one in the UrlMutator step; it ends in
    // the local mutator passed to the UI.
    ReferralManagerHelperImpl impl = new ReferralManagerHelperImpl(settings1);
    LanguageProvider provider = ConfigModule.languageProvider(LocaleHelperSingleton.get());
    CountrySettingsProvider provider1 = CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get());
    BuildConfigInfoProvider provider2 = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    ApplicationConfigProvider provider3 = ConfigModule.provideApplicationConfigProvider();
    AlohaStringProvider provider4 = AlohaStringProviderSingleton.get();
    SearchEngineRouter router = new SearchEngineRouter(provider, provider1, provider2, provider3, provider4);
    BuildConfigInfoProvider provider5 = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    AlohaStringProvider provider6 = AlohaStringProviderSingleton.get();
    ReferralManager manager1 = new ReferralManager(impl, router, provider5, provider6);
    HttpsRouter router1 = HttpsRouterSingleton.get();
    Settings settings2 = SettingsSingleton.get();
    UrlMutator mutator = new UrlMutator(manager1, router1, settings2);
    BottomAdViewModel model = BottomAdViewModelSingleton.get();
    // A fresh CompositeDisposable is created on every inject and handed only to this
    // LiteBrowserUi. The activity and view model receive no reference to it here.
    CompositeDisposable disposable = new CompositeDisposable();
    TabsManager tabsManager = TabsManagerSingleton.get();
    // Current-tab information is derived from the TabsManager, so it follows whichever tab that
    // manager reports.
    CurrentTabInfoProvider provider7 = BrowserUiModuleKt.provideCurrentTabInfoProvider(tabsManager);
    Settings settings3 = SettingsSingleton.get();
    ApplicationConfigProvider configProvider = ConfigModule.provideApplicationConfigProvider();
    // The search engine list is built from SearchSettingsConfig, which comes from the application
    // config provider.
    SearchSettingsConfig config = ConfigModule.provideSearchSettingsConfig(configProvider);
    SearchEnginesListProvider provider8 = new SearchEnginesListProvider(config);
    Settings settings4 = SettingsSingleton.get();
    SecureStateManager manager2 = BrowserUiModuleKt.provideSecureStateManager(SecureStateManagerImplementationSingleton.get());
    URLHelpers helpers = HtmlUrlKt.urlHelpers();
    SettingsViewPrefsImpl impl1 = SettingsViewPrefsImplSingleton.get();
    CrashlyticsLogger logger2 = CrashlyticsLoggerSingleton.get();
    AlohaBrowserPreferences preferences = AlohaBrowserPreferencesSingleton.get();
    AlohaBrowserPreferences preferences1 = AlohaBrowserPreferencesSingleton.get();
    Settings settings5 = SettingsSingleton.get();
    // The address bar view model factory gets its search engine service from the locale-based
    // language provider plus the browser version. It also receives its own reads of the
    // preferences and settings singletons, separate from those passed directly to the UI.
    SearchEngineService service = SuggestionModuleKt.searchEngineService(ConfigModule.languageProvider(LocaleHelperSingleton.get()), ApplicationModuleKt.browserVersion());
    AddressBarViewModelFactory factory1 = new AddressBarViewModelFactory(preferences1, settings5, service);
    AmplitudeLogger logger3 = AmplitudeLoggerSingleton.get();
    SearchEngineEventLogger logger4 = new SearchEngineEventLogger(logger3);
    BuildConfigInfoProvider provider9 = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    VpnStatusProvider provider10 = BrowserUiModuleKt.provideVpnStatusProvider();
    Preferences preferences2 = PreferencesSingleton.get();
    // Built the same way as activity._premiumInfoProvider, with a new LiteVpnPreferences over the
    // shared Preferences.
    PremiumInfoProvider provider11 = ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(preferences2), AlohaBrowserPreferencesSingleton.get());
    Settings settings6 = SettingsSingleton.get();
    AmplitudeLogger logger5 = AmplitudeLoggerSingleton.get();
    BottomBarEventsLogger logger6 = new BottomBarEventsLogger(logger5);
    BottomAdHolderFactory factory2 = BottomAdHolderFactorySingleton.get();
    HttpsRouter router2 = HttpsRouterSingleton.get();
    AmplitudeLogger logger7 = AmplitudeLoggerSingleton.get();
    TrendingSearchesLogger logger8 = new TrendingSearchesLogger(logger7);
    AlohaStringProvider provider12 = AlohaStringProviderSingleton.get();
    // Arguments are positional. Settings is passed four times (settings, settings3, settings4,
    // settings6), and AmplitudeLogger-based loggers, providers and routers sit side by side.
    // Swapping two arguments of the same type would still compile, so any change must follow the
    // constructor's parameter order exactly.
    activity.liteBrowserUi = new LiteBrowserUi(activity, manager, settings, factory, logger1, mutator, model, disposable, provider7, settings3, provider8, settings4, manager2, helpers, impl1, logger2, preferences, factory1, logger4, provider9, provider10, provider11, settings6, logger6, factory2, router2, logger8, provider12);
    // Caches the UI for this activity under the "PerActivity" scope. The view model factory and
    // the callbacks step fetch it with this exact scope and key string, so renaming either string
    // means changing every ScopeFactory.get that uses it.
    ScopeFactory.cache(activity, "PerActivity", "liteBrowserUi", activity.liteBrowserUi);
  }

  private final void injectAmplitudeUserPropertiesUpdaterInAmplitudeUserPropertiesUpdater(@NonNull final
      MainActivity activity) {
    activity.amplitudeUserPropertiesUpdater = AmplitudeUserPropertiesUpdaterImplSingleton.get();
  }

  private final void injectMainActivityViewModelInActivityViewModel(@NonNull final MainActivity activity) {
    // The factory ignores modelClass and always builds MainActivityViewModel. The unchecked cast
    // to T holds only because the one request below asks for MainActivityViewModel.class.
    ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
      @Override
      @NonNull
      public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // create runs during the get call below, after the UI step has already cached the UI for
        // this activity.
        LiteBrowserUi ui = (LiteBrowserUi) ScopeFactory.get(activity, "PerActivity", "liteBrowserUi");
        // The favorites and bookmarks repositories are both built over RoomDataSourceSingleton, so
        // they share one data source.
        FavoriteRepository repository = DbModuleKt.provideFavoritesRepository(RoomDataSourceSingleton.get());
        BookmarksRepository repository1 = DbModuleKt.provideDethoBookmarksRepository(RoomDataSourceSingleton.get());
        GetCountryService service = GetCountryServiceSingleton.get();
        Settings settings = SettingsSingleton.get();
        TabsManager manager = TabsManagerSingleton.get();
        AppsFlyerIntegration integration = AppsFlyerIntegrationSingleton.get();
        AlohaBrowserPreferences preferences = AlohaBrowserPreferencesSingleton.get();
        return (T) new MainActivityViewModel(activity, ui, repository, repository1, service, settings, manager, integration, preferences);
      }
    };
    // ViewModelProviders.of(...).get returns the model already held in the activity's
    // ViewModelStore if one exists, for example after a configuration change, and then create is
    // not called. The activity and UI captured by the factory are used only when the model is
    // first created.
    MainActivityViewModel model = ViewModelProviders.of(activity, factory).get(MainActivityViewModel.class);
    activity.setActivityViewModel(model);
    // The same model is set on the activity and cached, so the callbacks step reads it by key
    // instead of through the activity.
    ScopeFactory.cache(activity, "PerActivity", "mainActivityViewModel", model);
  }

  private final void injectSessionsCounterInSessionsCounter(@NonNull final MainActivity activity) {
    activity.sessionsCounter = SessionsCounterSingleton.get();
  }

  private final void injectUpdateManagerInUpdateManager(@NonNull final MainActivity activity) {
    activity.updateManager = UpdateManagerSingleton.get();
  }

  private final void injectEngagementNotificationClickLoggerInEngagementNotificationClickLogger(@NonNull final
      MainActivity activity) {
    AmplitudeLogger logger = AmplitudeLoggerSingleton.get();
    // Each event logger step wraps the AmplitudeLoggerSingleton result in a new logger object. The
    // activity gets its own logger instances, all over that one getter's result.
    activity.engagementNotificationClickLogger = new EngagementNotificationClickLogger(logger);
  }

  private final void injectEngagementNotificationManagerInEngagementNotificationManager(@NonNull final
      MainActivity activity) {
    // The notification builder takes the localized application context, a text provider wrapping
    // the string provider, and the string provider again. EngagementNotificationManager receives
    // only the finished builder.
    LocalizedApplicationContextProvider provider = ApplicationModuleKt.context();
    AlohaStringProvider provider1 = AlohaStringProviderSingleton.get();
    EngagementNotificationBuilder builder = ApplicationModuleKt.provideEngagementNotificationBuilder(provider, new EngagementNotificationTextProvider(provider1), AlohaStringProviderSingleton.get());
    activity.engagementNotificationManager = new EngagementNotificationManager(builder);
  }

  private final void injectTaboolaRecommendationsProviderInTaboolaRecommendationsProvider(@NonNull final
      MainActivity activity) {
    activity.taboolaRecommendationsProvider = TaboolaRecommendationsProviderSingleton.get();
  }

  /**
   * Reads the cached LiteBrowserUi four times, once for each collaborator that needs it, and the
   * cached view model once. It therefore needs both earlier cache writes for this activity to have
   * happened.
   */
  private final void injectBrowserUiCallbackInCallbacks(@NonNull final MainActivity activity) {
    LiteBrowserUi ui = (LiteBrowserUi) ScopeFactory.get(activity, "PerActivity", "liteBrowserUi");
    TabsManager manager = TabsManagerSingleton.get();
    Settings settings = SettingsSingleton.get();
    // Hit-test handling, tab routing and fullscreen video each get the activity and the UI
    // together with TabsManager, plus Settings where needed.
    HitTestDataManager manager1 = new HitTestDataManager(activity, ui, manager, settings);
    LiteBrowserUi ui1 = (LiteBrowserUi) ScopeFactory.get(activity, "PerActivity", "liteBrowserUi");
    Settings settings1 = SettingsSingleton.get();
    TabsManager manager2 = TabsManagerSingleton.get();
    TabRouteManager manager3 = new TabRouteManager(activity, ui1, settings1, manager2);
    LiteBrowserUi ui2 = (LiteBrowserUi) ScopeFactory.get(activity, "PerActivity", "liteBrowserUi");
    TabsManager manager4 = TabsManagerSingleton.get();
    FullscreenWebVideoManager manager5 = new FullscreenWebVideoManager(activity, ui2, manager4);
    AlohaStringProvider provider = AlohaStringProviderSingleton.get();
    Settings settings2 = SettingsSingleton.get();
    TabsManager manager6 = TabsManagerSingleton.get();
    MainActivityViewModel model = (MainActivityViewModel) ScopeFactory.get(activity, "PerActivity", "mainActivityViewModel");
    UriToFileConverter converter = new UriToFileConverter();
    AlohaStringProvider provider1 = AlohaStringProviderSingleton.get();
    CrashlyticsLogger logger = CrashlyticsLoggerSingleton.get();
    // The file chooser receives a new UriToFileConverter, the string provider and the crash
    // logger, and is tied to this activity.
    FileChooserManager manager7 = new FileChooserManager(activity, converter, provider1, logger);
    AmplitudeLogger logger1 = AmplitudeLoggerSingleton.get();
    AddBookmarkButtonClickEventLogger logger2 = new AddBookmarkButtonClickEventLogger(logger1);
    AmplitudeLogger logger3 = AmplitudeLoggerSingleton.get();
    ShareButtonPressEventLogger logger4 = new ShareButtonPressEventLogger(logger3);
    Settings settings3 = SettingsSingleton.get();
    LiteBrowserUi ui3 = (LiteBrowserUi) ScopeFactory.get(activity, "PerActivity", "liteBrowserUi");
    RoomDataSource source = RoomDataSourceSingleton.get();
    SettingsViewPrefsImpl impl = SettingsViewPrefsImplSingleton.get();
    AlohaBrowserPreferences preferences = AlohaBrowserPreferencesSingleton.get();
    AmplitudeLogger logger5 = AmplitudeLoggerSingleton.get();
    NoAdsPurchaseScreenLogger logger6 = new NoAdsPurchaseScreenLogger(logger5);
    // Billing availability is checked from the application context and the build config info.
    BillingAvailabilityChecker checker = BillingModuleKt.provideBillingAvailabilityChecker(ApplicationContextProviderSingleton.get(), BrowserUiModuleKt.provideBuildConfigInfoProvider());
    // An 18-argument positional constructor. Settings appears twice (settings2, settings3), so an
    // argument swap between them would still compile; keep the order aligned with the constructor.
    activity.callbacks = new BrowserUiCallbackImplementation(activity, manager1, manager3, manager5, provider, settings2, manager6, model, manager7, logger2, logger4, settings3, ui3, source, impl, preferences, logger6, checker);
  }

  private final void injectSecureViewFactoryInSecureViewFactory(@NonNull final MainActivity activity) {
    activity.secureViewFactory = SecureViewFactorySingleton.get();
  }

  private final void injectAppLaunchEventLoggerInAppLaunchEventLogger(@NonNull final MainActivity activity) {
    AmplitudeLogger logger = AmplitudeLoggerSingleton.get();
    activity.appLaunchEventLogger = new AppLaunchEventLogger(logger);
  }

  private final void injectPopupDefaultSetEventLoggerInPopupDefaultSetEventLogger(@NonNull final MainActivity activity
      ) {
    AmplitudeLogger logger = AmplitudeLoggerSingleton.get();
    activity.popupDefaultSetEventLogger = new PopupDefaultSetEventLogger(logger);
  }

  private final void injectVpnSettingsLoggerInVpnLogger(@NonNull final MainActivity activity) {
    AmplitudeLogger logger = AmplitudeLoggerSingleton.get();
    activity.vpnLogger = new VpnSettingsLogger(logger);
  }

  private final void injectTabsManagerEventLoggerInTabsManagerEventLogger(@NonNull final MainActivity activity
      ) {
    AmplitudeLogger logger = AmplitudeLoggerSingleton.get();
    // Set through a setter rather than a field, like the other setter-based steps in inject.
    activity.setTabsManagerEventLogger(new TabsManagerEventLogger(logger));
  }

  private final void injectInAppsPurchaseHelperInInAppsPurchaseHelper(@NonNull final MainActivity activity
      ) {
    activity.inAppsPurchaseHelper = InAppsPurchaseHelperSingleton.get();
  }

  private final void injectShortcutCheckInShortcutCheck(@NonNull final MainActivity activity) {
    AlohaBrowserPreferences preferences = AlohaBrowserPreferencesSingleton.get();
    ApplicationConfigProvider provider = ConfigModule.provideApplicationConfigProvider();
    BuildConfigInfoProvider provider1 = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    // ShortcutCheck and BuildCheck both take the browser preferences, the application config and
    // the build config info. SetAsDefaultCheck takes only the first two, and RateAppCheck takes
    // the preferences and the build config info.
    activity.setShortcutCheck(new ShortcutCheck(preferences, provider, provider1));
  }

  private final void injectSetAsDefaultCheckInDefaultCheck(@NonNull final MainActivity activity) {
    AlohaBrowserPreferences preferences = AlohaBrowserPreferencesSingleton.get();
    ApplicationConfigProvider provider = ConfigModule.provideApplicationConfigProvider();
    activity.setDefaultCheck(new SetAsDefaultCheck(preferences, provider));
  }

  private final void injectRateAppCheckInRateChecked(@NonNull final MainActivity activity) {
    AlohaBrowserPreferences preferences = AlohaBrowserPreferencesSingleton.get();
    BuildConfigInfoProvider provider = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    activity.setRateChecked(new RateAppCheck(preferences, provider));
  }

  private final void injectDefaultBrowserManagerInDefaultBrowserManager(@NonNull final MainActivity activity
      ) {
    // Nothing is built during inject; the manager and its helper are created on the first get
    // call. Until then instance stays null, so isInitialized reports false.
    activity.defaultBrowserManager = new Lazy<DefaultBrowserManager>() {
      public DefaultBrowserManager instance;

      @Override
      public boolean isInitialized() {
        return instance != null;
      }

      @Override
      @NonNull
      public DefaultBrowserManager get() {
        // After the first get call, every later call returns the same manager without reading any
        // singleton again.
        if (isInitialized()) {
          return instance;
        }

        // The preferences are read twice: one result goes to the helper, the other to the manager
        // itself.
        AlohaBrowserPreferences preferences = AlohaBrowserPreferencesSingleton.get();
        AlohaBrowserPreferences preferences1 = AlohaBrowserPreferencesSingleton.get();
        LocalizedApplicationContextProvider provider = ApplicationModuleKt.context();
        BuildConfigInfoProvider provider1 = BrowserUiModuleKt.provideBuildConfigInfoProvider();
        Settings settings = SettingsSingleton.get();
        // The helper combines preferences, the localized application context, the build config
        // info and settings. The manager then wraps it together with the preferences.
        DefaultBrowserHelper helper = new DefaultBrowserHelper(preferences1, provider, provider1, settings);
        instance = new DefaultBrowserManager(preferences, helper);
        return instance;
      }
    };
  }

  private final void injectBuildCheckInBuildChecker(@NonNull final MainActivity activity) {
    AlohaBrowserPreferences preferences = AlohaBrowserPreferencesSingleton.get();
    ApplicationConfigProvider provider = ConfigModule.provideApplicationConfigProvider();
    BuildConfigInfoProvider provider1 = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    activity.setBuildChecker(new BuildCheck(preferences, provider, provider1));
  }

  private final void injectPopupRateAppEventLoggerInPopupRateAppEventLogger(@NonNull final MainActivity activity
      ) {
    AmplitudeLogger logger = AmplitudeLoggerSingleton.get();
    activity.popupRateAppEventLogger = new PopupRateAppEventLogger(logger);
  }

  private final void injectDefaultDisplayedEventLoggerInDefaultDisplayedEventLogger(@NonNull final
      MainActivity activity) {
    AmplitudeLogger logger = AmplitudeLoggerSingleton.get();
    activity.defaultDisplayedEventLogger = new DefaultDisplayedEventLogger(logger);
  }

  private final void injectVpnManagerInVpnManager(@NonNull final MainActivity activity) {
    activity.vpnManager = VpnManagerSingleton.get();
  }

  private final void injectNetworkReceiverInNetworkReceiver(@NonNull final MainActivity activity) {
    // A new NetworkReceiver is created on every inject and handed to the activity through a
    // setter. No registration happens in this step.
    activity.setNetworkReceiver(new NetworkReceiver());
  }
}
