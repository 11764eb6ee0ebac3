/*
 * Supplies NewsCountrySettingsFragment with its one injected dependency, the feed-countries view
 * model, through a single inject call.
 */
package com.caltarex.browser.lite.presentation.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.NewsModuleKt;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.newssettings.logging.FeedCountryViewLogger;
import com.caltarex.newssettings.viewmodel.FeedCountriesProvider;
import com.caltarex.newssettings.viewmodel.FeedCountriesViewModel;

/**
 * Sets NewsCountrySettingsFragment's view model field directly, so that field must stay non-private.
 */
@Keep
public final class NewsCountrySettingsFragmentInjector {
    /**
     * ViewModelProviders.of throws for a fragment that is not yet attached, so inject must run
     * after attachment.
     */
    private final void injectFeedCountriesViewModelInFeedCountriesViewModel(@NonNull NewsCountrySettingsFragment fragment) {
        // Scoped to the fragment: the factory runs only while no FeedCountriesViewModel is stored.
        fragment.feedCountriesViewModel = ViewModelProviders.of(fragment, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                // Arguments in constructor order: a new FeedCountryViewLogger, the settings from
                // SettingsSingleton, a new FeedCountriesProvider that reads those settings along
                // with the application context and build-config info, and the feed-country-changed
                // subject provider.
                return (T) new FeedCountriesViewModel(new FeedCountryViewLogger(AmplitudeLoggerSingleton.get()), SettingsSingleton.get(), new FeedCountriesProvider(ApplicationModuleKt.context(), SettingsSingleton.get(), BrowserUiModuleKt.provideBuildConfigInfoProvider()), NewsModuleKt.provideFeedCountryChangedSubjectProvider());
            }
        }).get(FeedCountriesViewModel.class);
    }

    @Keep
    public final void inject(@NonNull NewsCountrySettingsFragment fragment) {
        injectFeedCountriesViewModelInFeedCountriesViewModel(fragment);
    }
}
