/*
 * Lazily creates and caches the single VpnManager returned by get(). The first call assembles the
 * manager from shared singletons and module providers, stores it in the public singleton field and
 * returns it; later calls return that cached object until onCleared() sets the field back to null.
 * Building it also calls VpnLogServiceSingleton.get(), so the log service cache gets filled as a
 * side effect when it is empty.
 */
package com.caltarex.vpncore;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.caltarex.browser.lite.di.ApplicationModuleKt;
import com.caltarex.browser.lite.di.BrowserUiModuleKt;
import com.caltarex.browser.lite.di.RestModule;
import com.caltarex.browser.lite.di.ServiceModule;
import com.caltarex.browser.lite.presentation.vpn.LiteVpnPreferences;
import com.caltarex.browser.lite.settings.CountrySettingsKt;
import com.caltarex.common.CountrySettingsSingleton;
import com.caltarex.common.SharedPreferencesProviderImplSingleton;
import com.caltarex.common.preferences.AlohaBrowserPreferencesSingleton;
import com.caltarex.common.utils.BaseFsUtilsSingleton;
import com.caltarex.common.utils.PreferencesSingleton;
import com.caltarex.di.ApplicationContextProviderSingleton;
import com.caltarex.di.NetworkStatusObservableProviderSingleton;
import com.caltarex.loggers.AmplitudeLoggerSingleton;
import com.caltarex.vpnclient.VpnLogServiceSingleton;
import com.caltarex.vpncore.repository.VpnServersRetriever;
import com.caltarex.vpncore.util.logger.VpnEventLogger;
import com.caltarex.vpncore.util.preferences.VpnPreferencesSingleton;

import retrofit2.RetrofitSingleton;

@Keep
public final class VpnManagerSingleton {
    public static VpnManager singleton;
    public static final VpnManagerSingleton instance = new VpnManagerSingleton();

    @Keep
    @NonNull
    public static final VpnManager get() {
        VpnManager vpnManager = singleton;
        if (vpnManager != null) {
            return vpnManager;
        }
        // VpnServersRetriever receives a servers list provider built from the Retrofit-backed VPN
        // API service, country settings and build-config info, plus file utilities and the
        // context; premium info comes from LiteVpnPreferences over the shared preferences together
        // with browser preferences. The build-config provider and the application context are each
        // requested twice here.
        VpnManager vpnManager2 = new VpnManager(ApplicationContextProviderSingleton.get(), VpnPreferencesSingleton.get(), PreferencesSingleton.get(), new VpnEventLogger(AmplitudeLoggerSingleton.get()), new VpnServersRetriever(RestModule.provideVpnServersListProvider(ServiceModule.vpnApiService(RetrofitSingleton.get()), CountrySettingsKt.countrySettingsProvider(CountrySettingsSingleton.get()), BrowserUiModuleKt.provideBuildConfigInfoProvider()), BaseFsUtilsSingleton.get(), ApplicationContextProviderSingleton.get()), BrowserUiModuleKt.provideBuildConfigInfoProvider(), ApplicationModuleKt.providePremiumInfoProvider(new LiteVpnPreferences(PreferencesSingleton.get()), AlohaBrowserPreferencesSingleton.get()), NetworkStatusObservableProviderSingleton.get(), SharedPreferencesProviderImplSingleton.get(), VpnLogServiceSingleton.get());
        singleton = vpnManager2;
        return vpnManager2;
    }

    @Keep
    public static final void onCleared() {
        // Only this cache is reset; the VpnLogService cached by VpnLogServiceSingleton stays, and
        // the next get() here reuses it.
        singleton = null;
    }
}
