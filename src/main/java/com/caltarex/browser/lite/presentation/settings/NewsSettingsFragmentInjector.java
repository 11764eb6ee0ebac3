/*
 * Wires NewsSettingsFragment. inject sets the categories list view model, a factory for the
 * news-settings view model and the premium settings helper; the three steps are independent of one
 * another. Only CategoriesListViewModel is obtained through the fragment's ViewModelProvider, so
 * it survives repeated injection while it is stored. NewsSettingsViewModelFactory is stored as a
 * plain object, so any view model it makes is created when the fragment asks it, not here. Each
 * inject call builds a fresh factory with fresh loggers and providers, while preferences and other
 * singleton-held objects are passed in as they are.
 */
package com.caltarex.browser.lite.presentation.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BillingModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.NewsModuleKt;
import com.caltarex.browser.lite.di.NewsSettingsViewModelFactory;
import com.caltarex.browser.lite.di.UtilsModuleKt;
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.PreferencesSingleton;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger;
import com.caltarex.news.provider.CategoriesProviderSingleton;
import com.caltarex.newssettings.viewmodel.CategoriesListViewModel;
import com.caltarex.newssettings.viewmodel.FeedCountriesProvider;

/**
 * Sets NewsSettingsFragment's injected fields directly, so they must stay non-private.
 */
@Keep
public final class NewsSettingsFragmentInjector {
    private final void injectCategoriesListViewModelInCategoriesListViewModelInstance(@NonNull NewsSettingsFragment fragment) {
        // Scoped to the fragment: the factory runs only while no CategoriesListViewModel is stored.
        fragment.categoriesListViewModelInstance = ViewModelProviders.of(fragment, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                // Takes only the categories provider from CategoriesProviderSingleton.
                return (T) new CategoriesListViewModel(CategoriesProviderSingleton.get());
            }
        }).get(CategoriesListViewModel.class);
    }

    /**
     * The factory gets seven arguments: a FeedCountriesProvider, AlohaBrowserPreferences, the
     * billing flag as a plain boolean, a NoAdsPurchaseScreenLogger, the news preferences, a
     * premium info provider built from LiteVpnPreferences and AlohaBrowserPreferences, and the
     * feed-country-changed subject provider. Since the flag is a copied boolean, a later change in
     * billing availability does not reach this factory.
     */
    private final void injectNewsSettingsViewModelFactoryInNewsSettingsViewModelFactory(@NonNull NewsSettingsFragment fragment) {
        // Billing availability is read once, when the fragment is injected.
        fragment.newsSettingsViewModelFactory = new NewsSettingsViewModelFactory(
                new FeedCountriesProvider(ApplicationModuleKt.context(), SettingsSingleton.get(), BrowserUiModuleKt.provideBuildConfigInfoProvider()),
                AlohaBrowserPreferencesSingleton.get(),
                BillingModuleKt.provideBillingAvailabilityChecker(ApplicationContextProviderSingleton.get(), BrowserUiModuleKt.provideBuildConfigInfoProvider()).isBillingAvailable(),
                new NoAdsPurchaseScreenLogger(AmplitudeLoggerSingleton.get()),
                NewsModuleKt.provideNewsPreferences(PreferencesSingleton.get()),
                ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get()),
                NewsModuleKt.provideFeedCountryChangedSubjectProvider());
    }

    private final void injectPremiumSettingsHelperInPremiumSettingsHelperInstance(@NonNull NewsSettingsFragment fragment) {
        // The helper comes from a module function rather than from a singleton holder.
        fragment.premiumSettingsHelperInstance = UtilsModuleKt.providePremiumSettingsHelper();
    }

    @Keep
    public final void inject(@NonNull NewsSettingsFragment fragment) {
        injectCategoriesListViewModelInCategoriesListViewModelInstance(fragment);
        injectNewsSettingsViewModelFactoryInNewsSettingsViewModelFactory(fragment);
        injectPremiumSettingsHelperInPremiumSettingsHelperInstance(fragment);
    }
}
