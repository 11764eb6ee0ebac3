/*
 * Fills the fields an AppLanguageFragment needs to change the app language. inject runs five
 * private steps, and each step writes one field straight onto the fragment, so those fields cannot
 * be private. The view model comes from the fragment's ViewModelProvider, so a stored
 * LanguagesViewModel is reused across calls. The other four fields are taken from singleton
 * holders or a module function, or are built new each time. Call inject only once the fragment is
 * attached, since ViewModelProviders.of rejects a detached fragment.
 */
package com.caltarex.browser.lite.presentation.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.domain.amplitude.AmplitudeUserPropertiesUpdaterImplSingleton;
import com.caltarex.common.utils.LocaleHelperSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implmentation.LanguageChangedEventLogger;
import com.caltarex.settings.ui.languages.LanguagesViewModel;

@Keep
public final class AppLanguageFragmentInjector {
    private final void injectLanguagesViewModelInLanguagesViewModel(@NonNull AppLanguageFragment appLanguageFragment) {
        // Returns the LanguagesViewModel already stored for this fragment. The factory, which
        // needs no arguments, runs only when none is stored yet.
        appLanguageFragment.languagesViewModel = ViewModelProviders.of(appLanguageFragment, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                return (T) new LanguagesViewModel();
            }
        }).get(LanguagesViewModel.class);
    }

    private final void injectLocaleHelperInLocaleHelperInstance(@NonNull AppLanguageFragment appLanguageFragment) {
        appLanguageFragment.localeHelperInstance = LocaleHelperSingleton.get();
    }

    private final void injectLanguageChangedEventLoggerInLanguageChangedEventLoggerInstance(@NonNull AppLanguageFragment appLanguageFragment) {
        // Each call builds a new LanguageChangedEventLogger over the AmplitudeLogger from
        // AmplitudeLoggerSingleton.get().
        appLanguageFragment.languageChangedEventLoggerInstance = new LanguageChangedEventLogger(AmplitudeLoggerSingleton.get());
    }

    private final void injectAmplitudeUserPropertiesUpdaterInAmplitudeUserPropertiesUpdaterInstance(@NonNull AppLanguageFragment appLanguageFragment) {
        appLanguageFragment.amplitudeUserPropertiesUpdaterInstance = AmplitudeUserPropertiesUpdaterImplSingleton.get();
    }

    private final void injectBuildConfigInfoProviderInBuildConfigInfoProviderInstance(@NonNull AppLanguageFragment appLanguageFragment) {
        appLanguageFragment.buildConfigInfoProviderInstance = BrowserUiModuleKt.provideBuildConfigInfoProvider();
    }

    @Keep
    public final void inject(@NonNull AppLanguageFragment appLanguageFragment) {
        // The five steps write separate fields, and none reads another's result, so their order
        // carries no meaning.
        injectLanguagesViewModelInLanguagesViewModel(appLanguageFragment);
        injectLocaleHelperInLocaleHelperInstance(appLanguageFragment);
        injectLanguageChangedEventLoggerInLanguageChangedEventLoggerInstance(appLanguageFragment);
        injectAmplitudeUserPropertiesUpdaterInAmplitudeUserPropertiesUpdaterInstance(appLanguageFragment);
        injectBuildConfigInfoProviderInBuildConfigInfoProviderInstance(appLanguageFragment);
    }
}
