/*
 * Assigns the four dependency fields of VpnLongTapBottomSheetFragment from app-wide singletons and
 * provider functions. inject runs one private method per field; each only reads singletons and
 * writes its own field, so none depends on another. The VPN manager and premium settings helper
 * are shared singletons, while the premium info provider and the server location view model are
 * assembled from their inputs on each call.
 */
package com.caltarex.browser.lite.presentation.vpn;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.RestModule;
import com.caltarex.browser.lite.di.ServiceModule;
import com.caltarex.browser.lite.services.AlohaStringProviderSingleton;
import com.caltarex.browser.lite.settings.CountrySettingsKt;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.service.country.CountriesListProviderSingleton;
import com.caltarex.common.settings.premium.PremiumSettingsHelperSingleton;
import com.caltarex.common.utils.BaseFsUtilsSingleton;
import com.caltarex.common.utils.PreferencesSingleton;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.vpn.settings.viewmodel.VpnServerLocationViewModel;
import com.caltarex.vpncore.VpnManagerSingleton;
import com.caltarex.vpncore.repository.VpnServersRetriever;
import com.caltarex.vpncore.util.preferences.VpnPreferencesSingleton;

import retrofit2.RetrofitSingleton;

/**
 * Fills the sheet's fields on construction; the server location view model is built anew for each
 * sheet, so a selection from an earlier sheet is not replayed into a new one.
 */
@Keep
public final class VpnLongTapBottomSheetFragmentInjector {
    @Keep
    public final void inject(@NonNull VpnLongTapBottomSheetFragment vpnLongTapBottomSheetFragment) {
        injectPremiumInfoProviderInPremiumInfoProvider(vpnLongTapBottomSheetFragment);
        injectVpnManagerInVpnManager(vpnLongTapBottomSheetFragment);
        injectPremiumSettingsHelperInInjectPremiumSettingsHelper(vpnLongTapBottomSheetFragment);
        injectVpnServerLocationViewModelInInjectVpnServerLocationViewModel(vpnLongTapBottomSheetFragment);
    }

    private final void injectPremiumInfoProviderInPremiumInfoProvider(@NonNull VpnLongTapBottomSheetFragment vpnLongTapBottomSheetFragment) {
        // Built from LiteVpnPreferences over the shared preferences together with the browser
        // preferences, the same inputs SpeedDialFactory uses for its premium info provider.
        vpnLongTapBottomSheetFragment.premiumInfoProvider = ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get());
    }

    private final void injectVpnManagerInVpnManager(@NonNull VpnLongTapBottomSheetFragment vpnLongTapBottomSheetFragment) {
        vpnLongTapBottomSheetFragment.vpnManager = VpnManagerSingleton.get();
    }

    private final void injectPremiumSettingsHelperInInjectPremiumSettingsHelper(@NonNull VpnLongTapBottomSheetFragment vpnLongTapBottomSheetFragment) {
        vpnLongTapBottomSheetFragment.injectPremiumSettingsHelper = PremiumSettingsHelperSingleton.get();
    }

    private final void injectVpnServerLocationViewModelInInjectVpnServerLocationViewModel(@NonNull VpnLongTapBottomSheetFragment vpnLongTapBottomSheetFragment) {
        // Innermost first: the Retrofit VPN API service, the country settings provider and build
        // config info make the servers list provider. That provider, file utils and the
        // application context make VpnServersRetriever. The retriever, strings, the country list,
        // both preference stores and a premium info provider from a second
        // providePremiumInfoProvider call make the view model; it does not use the fragment's
        // premiumInfoProvider field.
        vpnLongTapBottomSheetFragment.injectVpnServerLocationViewModel = new VpnServerLocationViewModel(new VpnServersRetriever(RestModule.provideVpnServersListProvider(ServiceModule.vpnApiService(RetrofitSingleton.get()), CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get()), BrowserUiModuleKt.provideBuildConfigInfoProvider()), BaseFsUtilsSingleton.get(), ApplicationContextProviderSingleton.get()), AlohaStringProviderSingleton.get(), CountriesListProviderSingleton.get(), PreferencesSingleton.get(), VpnPreferencesSingleton.get(), ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get()));
    }
}
