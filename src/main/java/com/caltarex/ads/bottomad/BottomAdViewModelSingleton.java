/*
 * Lazily builds one shared bottom-ad view model and returns that same instance from every get()
 * until onCleared() drops it. Its dependencies come from other cached singletons, plus a
 * premium-info provider built from a new preferences wrapper each time a view model is created.
 */
package com.caltarex.ads.bottomad;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.ads.provider.BlockedAdPagesProviderSingleton;
import com.caltarex.ads.provider.BottomAdSessionManagerSingleton;
import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences;
import com.caltarex.browser.lite.utils.HtmlUrlKt;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.PreferencesSingleton;

@Keep
public final class BottomAdViewModelSingleton {
    @Keep
    @NonNull
    public static final BottomAdViewModel get() {
        if (singleton != null) {
            return singleton;
        }

        BottomAdViewModel viewModel = new BottomAdViewModel(BlockedAdPagesProviderSingleton.get(), HtmlUrlKt.urlHelpers(), BottomAdSessionManagerSingleton.get(), AlohaBrowserPreferencesSingleton.get(), ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get()));
        singleton = viewModel;
        return viewModel;
    }

    @Keep
    public static final void onCleared() {
        // This calls the view model's own onCleared() before dropping the reference, so it needs a
        // cached instance and must follow an earlier get().
        singleton.onCleared();
        singleton = null;
    }

    public static final BottomAdViewModelSingleton instance = new BottomAdViewModelSingleton();
    public static BottomAdViewModel singleton;
}
