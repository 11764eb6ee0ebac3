/*
 * Supplies a FeedbackFragment with its FeedbackViewModel through the androidx ViewModel machinery,
 * using a custom factory that wires the view model's dependencies from singletons and module
 * functions.
 */
package com.caltarex.browser.lite.presentation.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.DeviceType;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.LocaleHelperSingleton;
import com.caltarex.common.utils.PreferencesSingleton;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.feedback.FeedbackServiceSingleton;
import com.caltarex.feedback.FeedbackViewModel;

@Keep
public final class FeedbackFragmentInjector {
    private final void injectFeedbackViewModelInFeedbackViewModel(@NonNull FeedbackFragment feedbackFragment) {
        // The provider is scoped to the fragment, so get returns a FeedbackViewModel already held
        // for it if there is one, and it calls the factory only when none exists yet.
        feedbackFragment.feedbackViewModel = ViewModelProviders.of(feedbackFragment, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                // The factory ignores cls and always builds a FeedbackViewModel, so the unchecked
                // cast holds only because FeedbackViewModel.class is the one type requested. The
                // premium info provider is built from LiteVpnPreferences over the general
                // preferences, together with the browser preferences.
                return (T) new FeedbackViewModel(FeedbackServiceSingleton.get(), new DeviceType(), CountrySettingsSingleton.get(), LocaleHelperSingleton.get(), AlohaBrowserPreferencesSingleton.get(), BrowserUiModuleKt.provideBuildConfigInfoProvider(), ApplicationContextProviderSingleton.get(), ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get()));
            }
        }).get(FeedbackViewModel.class);
    }

    @Keep
    public final void inject(@NonNull FeedbackFragment feedbackFragment) {
        injectFeedbackViewModelInFeedbackViewModel(feedbackFragment);
    }
}
