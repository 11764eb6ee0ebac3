/*
 * Gives TrustedWebsitesFragment its TrustedWebsitesViewModel by writing the field directly, so
 * that field must stay non-private. The model comes from the fragment's ViewModelProvider: a
 * stored one is returned as it is, and only when none is stored does the factory build one over
 * the manager from TrustedWebsitesManagerSingleton.
 */
package com.caltarex.browser.lite.presentation.settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.caltarex.privacysetttings.service.TrustedWebsitesManagerSingleton;
import com.caltarex.privacysetttings.viewmodel.TrustedWebsitesViewModel;

@Keep
public final class TrustedWebsitesFragmentInjector {
    private final void injectTrustedWebsitesViewModelInTrustedWebsitesViewModel(@NonNull TrustedWebsitesFragment trustedWebsitesFragment) {
        trustedWebsitesFragment.trustedWebsitesViewModel = ViewModelProviders.of(trustedWebsitesFragment, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                return (T) new TrustedWebsitesViewModel(TrustedWebsitesManagerSingleton.get());
            }
        }).get(TrustedWebsitesViewModel.class);
    }

    @Keep
    public final void inject(@NonNull TrustedWebsitesFragment trustedWebsitesFragment) {
        injectTrustedWebsitesViewModelInTrustedWebsitesViewModel(trustedWebsitesFragment);
    }
}
