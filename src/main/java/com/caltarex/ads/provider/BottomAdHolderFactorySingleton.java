/*
 * Lazily creates and caches one bottom-ad holder factory, assembling it from preferences,
 * settings, strings, SDK initialization, click handling, ad unit IDs, country settings and premium
 * status. The click listener comes from RevContentOnClickListenerImplSingleton.get(), so the
 * factory shares that holder's cached instance. onCleared() only nulls the field, and the next
 * get() rebuilds the factory.
 */
package com.caltarex.ads.provider;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.MoPubSdkInitializerSingleton;
import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.browser.lite.settings.CountrySettingsKt;
import com.caltarex.browser.lite.settings.SettingsSingleton;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.PreferencesSingleton;
import com.mopub.MoPubAdUnitIdProviderSingleton;

@Keep
public final class BottomAdHolderFactorySingleton {
    @Keep
    @NonNull
    public static final BottomAdHolderFactory get() {
        if (singleton != null) {
            return singleton;
        }

        // Six arguments come straight from other singletons' get(). The country-settings provider
        // and the premium-info provider are derived by calls made on each build.
        BottomAdHolderFactory factory = new BottomAdHolderFactory(AlohaBrowserPreferencesSingleton.get(), SettingsSingleton.get(), AlohaStringProviderSingleton.get(), MoPubSdkInitializerSingleton.get(), RevContentOnClickListenerImplSingleton.get(), MoPubAdUnitIdProviderSingleton.get(), CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get()), ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get()));
        singleton = factory;
        return factory;
    }

    @Keep
    public static final void onCleared() {
        singleton = null;
    }

    public static final BottomAdHolderFactorySingleton instance = new BottomAdHolderFactorySingleton();
    public static BottomAdHolderFactory singleton;
}
