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
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.loggers.implementation.VpnSettingsLogger;
import com.caltarex.vpn.settings.viewmodel.VpnServerLocationViewModel;
import com.caltarex.vpn.settings.viewmodel.VpnServerRequestViewModel;
import com.caltarex.vpn.settings.viewmodel.VpnSettingsViewModel;
import com.caltarex.vpncore.VpnManagerSingleton;
import com.caltarex.vpncore.repository.VpnServersRetriever;
import com.caltarex.vpncore.util.preferences.VpnPreferencesSingleton;

import retrofit2.RetrofitSingleton;

/**
 * Fills the VPN settings host's fields in its onCreate; the view models are new for each host.
 */
@Keep
public final class LiteVpnSettingsFragmentInjector {
    @Keep
    public final void inject(@NonNull LiteVpnSettingsFragment fragment) {
        fragment.stringProvider = AlohaStringProviderSingleton.get();
        fragment.vpnManager = VpnManagerSingleton.get();
        fragment.vpnSettingsLogger = new VpnSettingsLogger(AmplitudeLoggerSingleton.get());
        fragment.settingsViewModel = new VpnSettingsViewModel(VpnPreferencesSingleton.get(), PreferencesSingleton.get(), ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get()), CountriesListProviderSingleton.get(), AlohaStringProviderSingleton.get());
        fragment.vpnServerRequestViewModel = new VpnServerRequestViewModel(CountriesListProviderSingleton.get(), new VpnSettingsLogger(AmplitudeLoggerSingleton.get()));
        fragment.vpnServerLocationViewModel = new VpnServerLocationViewModel(new VpnServersRetriever(RestModule.provideVpnServersListProvider(ServiceModule.vpnApiService(RetrofitSingleton.get()), CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get()), BrowserUiModuleKt.provideBuildConfigInfoProvider()), BaseFsUtilsSingleton.get(), ApplicationContextProviderSingleton.get()), AlohaStringProviderSingleton.get(), CountriesListProviderSingleton.get(), PreferencesSingleton.get(), VpnPreferencesSingleton.get(), ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get()));
        fragment.premiumSettingsHelper = PremiumSettingsHelperSingleton.get();
    }
}
