/*
 * Fills four fields of the no-ads purchase fragment. The two view models come from the fragment's
 * ViewModelProvider through anonymous factories, and the purchase helper and screen logger are set
 * directly. The providers are scoped to the fragment, so inject needs the fragment attached to its
 * activity. A view model that already exists in the fragment's store is reused instead of being
 * built again.
 */
package com.caltarex.browser.lite.presentation.inapps;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.caltarex.browser.inapps.InAppsPurchaseHelper;
import com.caltarex.browser.inapps.InAppsPurchaseHelperSingleton;
import com.caltarex.browser.inapps.viewmodel.BillingViewModel;
import com.caltarex.browser.inapps.viewmodel.NoAdsViewModel;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.loggers.AmplitudeLogger;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implmentation.NoAdsPurchaseScreenLogger;

@Keep
public final class NoAdsInAppsFragmentInjector {
    private final void injectBillingViewModelInBillingViewModel(@NonNull NoAdsInAppsFragment noAdsInAppsFragment) {
        // The factory runs only when the fragment's store holds no BillingViewModel yet, so the
        // singletons and the logger passed below are read only on first creation.
        noAdsInAppsFragment.billingViewModel = ViewModelProviders.of(noAdsInAppsFragment, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                // The factory ignores cls and always builds a BillingViewModel; the unchecked cast
                // holds because get asks only for BillingViewModel.class.
                return (T) new BillingViewModel(ApplicationContextProviderSingleton.get(), InAppsPurchaseHelperSingleton.get(), AlohaBrowserPreferencesSingleton.get(), new NoAdsPurchaseScreenLogger(AmplitudeLoggerSingleton.get()));
            }
        }).get(BillingViewModel.class);
    }

    private final void injectNoAdsViewModelInNoAdsViewModel(@NonNull NoAdsInAppsFragment noAdsInAppsFragment) {
        noAdsInAppsFragment.noAdsViewModel = ViewModelProviders.of(noAdsInAppsFragment, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                // This view model gets its own new screen logger, separate from the one stored in
                // the fragment's field below.
                return (T) new NoAdsViewModel(AlohaBrowserPreferencesSingleton.get(), new NoAdsPurchaseScreenLogger(AmplitudeLoggerSingleton.get()));
            }
        }).get(NoAdsViewModel.class);
    }

    private final void injectInAppsPurchaseHelperInInAppsPurchaseHelper(@NonNull NoAdsInAppsFragment noAdsInAppsFragment) {
        InAppsPurchaseHelper inAppsPurchaseHelper = InAppsPurchaseHelperSingleton.get();
        noAdsInAppsFragment.inAppsPurchaseHelper = inAppsPurchaseHelper;
    }

    private final void injectNoAdsPurchaseScreenLoggerInNoAdsPurchaseScreenLogger(@NonNull NoAdsInAppsFragment noAdsInAppsFragment) {
        AmplitudeLogger amplitudeLogger = AmplitudeLoggerSingleton.get();
        NoAdsPurchaseScreenLogger noAdsPurchaseScreenLogger = new NoAdsPurchaseScreenLogger(amplitudeLogger);
        noAdsInAppsFragment.noAdsPurchaseScreenLogger = noAdsPurchaseScreenLogger;
    }

    @Keep
    public final void inject(@NonNull NoAdsInAppsFragment noAdsInAppsFragment) {
        // None of the four steps reads a field that another writes, so their order is free.
        injectBillingViewModelInBillingViewModel(noAdsInAppsFragment);
        injectNoAdsViewModelInNoAdsViewModel(noAdsInAppsFragment);
        injectInAppsPurchaseHelperInInAppsPurchaseHelper(noAdsInAppsFragment);
        injectNoAdsPurchaseScreenLoggerInNoAdsPurchaseScreenLogger(noAdsInAppsFragment);
    }
}
